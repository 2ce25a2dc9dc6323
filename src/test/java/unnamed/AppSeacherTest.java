/*
 * Exercises AppSeacher with a callback that adds no match weight, sorts by descending score,
 * searches documents unchanged and stores only their title. Only "title" and "ingredients" are
 * indexed, so the "note" column that add fills is never searched. setUp builds a new searcher for
 * each test, and search returns ids in rank order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.taldario.common.MatchesListSplittedResultsWithScore;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local search engine: indexing through the callback, ranking, clear, getDoc and parse. */
public class AppSeacherTest {
    private AppSeacher searcher;

    @Before
    public void setUp() {
        searcher = new AppSeacher();
        searcher.setIndexes(Arrays.asList("title", "ingredients"));
        searcher.setAppSearcherFunction(new AppSeacher.AppSearcherFunction() {
            @Override
            public double addMatchWeight(String matchType) {
                // A zero extra weight leaves the ranking to the computed scores alone.
                return 0.0;
            }

            @Override
            public int resultsSorter(MatchesListSplittedResultsWithScore a, MatchesListSplittedResultsWithScore b) {
                // Comparing b to a puts higher scores first.
                return Double.compare(b.getScore(), a.getScore());
            }

            @Override
            public Map<String, String> parseDocForSearch(Map<String, String> map) {
                return map;
            }

            @Override
            public Map<String, String> parseDocForStoring(Map<String, String> map) {
                // getDoc returns this stored map, so it holds only the title.
                return Collections.singletonMap("title", map.get("title"));
            }

            @Override
            public boolean minNgramDynamicMatch(double score, String col) {
                // Returning true accepts every match here, so only the min n-gram share set in a
                // test can filter results.
                return true;
            }
        });
    }

    private void add(String id, String title, String ingredients, String note) throws Exception {
        Map<String, String> doc = new HashMap<>();
        doc.put("title", title);
        doc.put("ingredients", ingredients);
        doc.put("note", note);
        searcher.add(id, doc);
    }

    @Test
    public void exactBeatsPartialAccentsFoldAndOnlyIndexedColumnsCount() throws Exception {
        add("partial", "Pollastro arrosto", "rosmarino", "");
        add("exact", "Pollo al forno", "patate", "");
        add("accent", "Caffè freddo", "ghiaccio", "domenica");

        // A whole-word match on "Pollo" ranks above the partial "Pollastro"; case, accents and
        // punctuation are folded away, and the unindexed note column gives no hit.
        assertEquals(Arrays.asList("exact", "partial"), searcher.search("pollo"));
        assertEquals(Collections.singletonList("accent"), searcher.search("CAFFE!"));
        assertEquals(Collections.emptyList(), searcher.search("domenica"));
    }

    @Test
    public void requiredIndexAndBoosterSetTheOrder() throws Exception {
        add("inTitle", "Pollastro arrosto", "rosmarino", "");
        add("inIngredients", "Insalata", "pollo lattuga", "");
        searcher.setRequiredIndexes(Collections.singletonList("title"));

        // Missing the required title costs "inIngredients" half its score: 1/2 against 0.75/2.
        assertEquals(Arrays.asList("inIngredients", "inTitle"), searcher.search("pollo"));

        // A 4.0 boost on title lifts the title match back above the ingredients match.
        searcher.setBooster(Collections.singletonMap("title", 4.0));
        assertEquals(Arrays.asList("inTitle", "inIngredients"), searcher.search("pollo"));
    }

    @Test
    public void repeatedBigramCountsOnce() throws Exception {
        // Every bigram of "anana" (an, na) is in "ananas", so the share is 1 and passes a 0.6 gate.
        add("fruit", "Ananas", "", "");
        // 0.6 is the share of query bigrams that must match for a document to qualify.
        searcher.setMinNgramMatch(0.6);

        assertEquals(Collections.singletonList("fruit"), searcher.search("anana"));
    }

    @Test
    public void getDocParseAndClear() throws Exception {
        add("1", "Torta di mele", "mele", "");

        assertEquals(Collections.singletonMap("title", "Torta di mele"), searcher.getDoc("1"));
        // parse maps each id through the function; the unknown id "2" yields a map with no title,
        // which String.valueOf turns into "null".
        List<Map<String, String>> parsed = searcher.parse(Arrays.asList("1", "2"),
                d -> Collections.singletonMap("name", String.valueOf(d.get("title"))));
        assertEquals(Arrays.asList(Collections.singletonMap("name", "Torta di mele"),
                Collections.singletonMap("name", "null")), parsed);

        // clear empties both the index and the stored documents, so search and getDoc both come
        // back empty afterwards.
        searcher.clear();
        assertEquals(Collections.emptyList(), searcher.search("torta"));
        assertEquals(Collections.emptyMap(), searcher.getDoc("1"));
    }
}
