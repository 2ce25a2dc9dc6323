package app.startup;

import android.content.Context;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.taldario.recipeteller._AppInterface;
import com.taldario.structs.RecipeListKt;

import java.util.List;

/**
 * One object serving three callback interfaces; what second, third and fourth hold depends on
 * which method is called, so the constructor arguments must match that method's casts.
 */
public final class StartupTaskAdapter implements SynchronizationGuard.CriticalSection, Continuation, _AppInterface {
    public final int kind;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public StartupTaskAdapter(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.second = obj;
        this.third = obj2;
        this.fourth = obj3;
    }

    @Override // com.taldario.recipeteller._AppInterface
    public final void OpenView() {
        // Expects a Context, a List and a String in constructor order; kind is not checked.
        RecipeListKt.openDetailView((Context) this.second, (List) this.third, (String) this.fourth);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        // Expects a DefaultScheduler, a TransportContext and an EventInternal; kind is ignored
        // here.
        return DefaultScheduler.b((DefaultScheduler) this.second, (TransportContext) this.third, (EventInternal) this.fourth);
    }

    @Override // com.google.android.gms.tasks.Continuation
    public final Object then(Task task) {
        int i = this.kind;
        Object obj = this.fourth;
        Object obj2 = this.third;
        Object obj3 = this.second;
        // Kind 1 goes to FirebaseRemoteConfig and any other kind to ConfigRealtimeHttpClient; both
        // take the owner, two Tasks and the completed task.
        switch (i) {
            case 1:
                return FirebaseRemoteConfig.g((FirebaseRemoteConfig)obj3, (Task)obj2, (Task)obj, task);
            default:
                return ConfigRealtimeHttpClient.b((ConfigRealtimeHttpClient)obj3, (Task)obj2, (Task)obj, task);
        }
    }


}
