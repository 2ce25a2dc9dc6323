package app.registry;

import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.google.firebase.perf.FirebasePerfRegistrar;
import com.google.firebase.platforminfo.DefaultUserAgentPublisher;
import com.google.firebase.sessions.FirebaseSessionsRegistrar;

/**
 * A single ComponentFactory that picks a registrar's factory method by kind, so one class serves
 * many component registrations.
 */
public final class ComponentFactoryDispatcher implements ComponentFactory {
    public final int kind;

    public ComponentFactoryDispatcher(int i) {
        this.kind = i;
    }

    @Override // com.google.firebase.components.ComponentFactory
    public final Object create(ComponentContainer componentContainer) {
        // Kinds 0 to 9 map one to one; any other value, negatives included, falls to
        // FirebaseSessionsRegistrar. Renumbering a case changes what existing registrations with
        // that kind build.
        switch (kind) {
            case 0:
                return AbtRegistrar.a(componentContainer);
            case 1:
                // Kinds 1 to 4 all use ExecutorsRegistrar, but each calls a different factory
                // method.
                return ExecutorsRegistrar.h(componentContainer);
            case 2:
                return ExecutorsRegistrar.a(componentContainer);
            case 3:
                return ExecutorsRegistrar.f(componentContainer);
            case 4:
                return ExecutorsRegistrar.e(componentContainer);
            case 5:
                return TransportRegistrar.a(componentContainer);
            case 6:
                return FirebaseInstallationsRegistrar.a(componentContainer);
            case 7:
                return FirebaseMessagingRegistrar.a(componentContainer);
            case 8:
                return FirebasePerfRegistrar.a(componentContainer);
            case 9:
                return DefaultUserAgentPublisher.a(componentContainer);
            default:
                return FirebaseSessionsRegistrar.a(componentContainer);
        }
    }


}
