package unnamed;

import androidx.compose.foundation.text.selection.SelectionRegistrarImpl;

import com.taldario.common.MatchesListSplittedResultsWithScore;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;

/**
 * Comparator chosen by kind: 0 ranks search results with the payload's AppSeacher function, and
 * any other kind delegates to SelectionRegistrarImpl with the payload as a Function2.
 */
public final class ComparatorDispatcher implements Comparator {
    public final int kind;
    public final Object payload;

    public ComparatorDispatcher(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (kind) {
            case 0:
                return AppSeacher.compareResults((AppSeacher.AppSearcherFunction) this.payload, (MatchesListSplittedResultsWithScore) obj, (MatchesListSplittedResultsWithScore) obj2);
            default:
                return SelectionRegistrarImpl.a((Function2) this.payload, obj, obj2);
        }
    }


}
