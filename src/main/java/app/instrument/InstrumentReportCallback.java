package app.instrument;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.instrument.ExceptionAnalyzer;
import com.facebook.internal.instrument.InstrumentData;
import com.facebook.internal.instrument.errorreport.ErrorReportHandler;

import java.util.ArrayList;

/**
 * Routes a finished Graph request to one of two handlers chosen by kind.
 */
public final class InstrumentReportCallback implements GraphRequest.Callback {
    public final int kind;
    public final Object payload;

    public InstrumentReportCallback(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final void onCompleted(GraphResponse graphResponse) {
        int kind = this.kind;
        Object obj = this.payload;
        // Kind 0 needs an InstrumentData payload; every other kind needs an ArrayList, or the cast
        // throws ClassCastException.
        switch (kind) {
            case 0:
                ExceptionAnalyzer.a((InstrumentData) obj, graphResponse);
                return;
            default:
                ErrorReportHandler.b((ArrayList) obj, graphResponse);
                return;
        }
    }
}
