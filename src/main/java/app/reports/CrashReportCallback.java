package app.reports;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.anrreport.ANRHandler;
import com.facebook.internal.instrument.crashreport.CrashHandler;

import java.util.List;

/**
 * Graph request callback that hands the list of report files to a handler chosen by kind.
 */
public final class CrashReportCallback implements GraphRequest.Callback {
    public final int kind;
    public final List payload;

    public CrashReportCallback(List list, int i) {
        this.kind = i;
        this.payload = list;
    }

    @Override // com.facebook.GraphRequest.Callback
    public final void onCompleted(GraphResponse graphResponse) {
        int i = this.kind;
        List files = this.payload;
        switch (i) {
            // Only kind 0 goes to ANR handling; every other value takes the default branch.
            case 0:
                ANRHandler.a(files, graphResponse);
                return;
            default:
                ((CrashHandler.Companion) null).a(files, graphResponse);
                return;
        }
    }
}
