package unnamed

import com.taldario.common.MatchesListSplitted
import com.taldario.common.MatchesListSplittedResults
import com.taldario.common.MatchesListSplittedResultsWithScore
import com.taldario.common.NgramData
import com.taldario.common.Result
import java.io.IOException
import java.text.Normalizer
import java.util.Locale
import kotlin.math.floor
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job


/**
 * In-memory inverted index over selected columns of string maps. Documents go in through add, and
 * search returns ids ranked by a weighted score.
 */
class AppSeacher() {

    // Variables for the search engines
    var indexes = listOf<String>()
    /**
     * This is the prefix length for firstletterWordsMap. Keys are cut with the value in force at
     * add time and queries with the current one, so changing it needs clear and a re-add of every
     * document.
     */
    var firstLettersToMatch = 2
    /**
     * This is the suffix length for lastLetterWordsMap, with the same re-indexing rule as
     * firstLettersToMatch.
     */
    var lastLettersToMatch = 2
    var doPartialMatch = true
    /**
     * Window size for getNgram. It is read only at search time, so it can change without
     * re-indexing.
     */
    var nGram = 2
    /**
     * This is the first gate for n-gram candidates. minNgramDynamicMatch must also accept the
     * score for each column.
     */
    var minNgramMatch = 0.2
    var requiredIndexes = listOf<String>()
    /**
     * Weight per column name, 1.0 when missing. The "*" key weights the filler entry added when a
     * document has no exact match.
     */
    var booster: Map<String, Double> = mutableMapOf()

    // Internal
    var ready: Boolean = false
    var loading: Boolean = false
    val scopeDefault = CoroutineScope(Job() + Dispatchers.Default + CoroutineName("appSearcher"))
    /**
     * Maps token to document id to column to true. It is the exact-match index and the source of
     * documents for every other pass.
     */
    private var wordsMap: MutableMap<String, MutableMap<String, MutableMap<String, Boolean>>> = mutableMapOf()
    /**
     * Maps a prefix of firstLettersToMatch characters to the tokens longer than that prefix.
     */
    private var firstletterWordsMap: MutableMap<String, MutableMap<String, Boolean>> = mutableMapOf()
    /**
     * Maps a first character to the tokens longer than 2 characters.
     */
    private var startsWithWordsMap: MutableMap<String, MutableMap<String, Boolean>> = mutableMapOf()
    /**
     * Maps the last lastLettersToMatch characters to the tokens longer than that suffix.
     */
    private var lastLetterWordsMap: MutableMap<String, MutableMap<String, Boolean>> = mutableMapOf()
    private var doc: MutableMap<String, Map<String, String>> = mutableMapOf()

    /**
     * The start-with pass is off unless set.
     */
    var doStartWithMatch = false


    // Share of the n-grams of the first word that are also in the second one
    private fun compareNgrams(n1: NgramData, n2: NgramData): Double {
        var count = 0.0
        for(nx in n1.nGrams) {
            if(n2.nGrams.containsKey(nx.key)){
                count += 1.0
            }
        }
        // The share is of n1's distinct windows, so the order of the arguments matters and the query
        // token goes first. "casa" against "cassa" gives 3/3 = 1.0, while the reverse gives 3/4 = 0.75.
        return count / n1.nGrams.size
    }

    /**
     * These are sliding windows of size characters. total counts every window, repeats included,
     * while nGrams keeps each distinct window once. With size 2, "casa" gives ca, as, sa and a
     * total of 3. A word shorter than size gives a total of 0.
     */
    private fun getNgram(words: String, size: Int) : NgramData {
        val ngrams :  MutableMap<String, Boolean> = mutableMapOf()
        var total = 0
        val half= floor(size / 2.0)
        val maxLength = words.length
        var position = 0.0

        for (letter in words){
            // Windows start half characters before the current position. The end check drops
            // windows that would run past the word.
            if(position >= half){
                val start = position - half
                val end = position + size - half
                if(end <= maxLength){
                    val ngram = words.substring(start.toInt(), end.toInt())
                    if(ngrams[ngram] == null){
                        ngrams[ngram] = true
                    }
                    total++
                }
            }
            position++
        }

        return NgramData(ngrams, total)
    }

    // Add the match weight passed from outside
    private fun addMatchWeight(matchType: String): Double {
        // Without a callback every match type adds 0.0, leaving the column booster as the only
        // weight.
        appSearcherFunction?.let {
            return it.addMatchWeight(matchType)
        } ?: run {
            return 0.0
        }
    }

    // Dynamic threshold for the match
    private fun minNgramDynamicMatch(match: Double, col: String): Boolean {
        // Without a callback this returns false, so the two n-gram passes add nothing and only
        // exact and start-with matches remain.
        appSearcherFunction?.let {
            return it.minNgramDynamicMatch(match, col)
        } ?: run {
            return false
        }
    }

    // Used for the search, thta can be different from the storing format of the document
    private fun parseDocForSearch(parseResult: Map<String, String>): Map<String, String> {
        // Return a map empty if is not passed any dispatcher for the UI
        appSearcherFunction?.let {
            // Without a callback this returns an empty map, so add indexes nothing. The callback
            // must be set before documents are added.
            return it.parseDocForSearch(parseResult)
        } ?: run {
            return emptyMap()
        }
    }

    // The format of the document used for storing
    private fun parseDocForStoring(parseResult: Map<String, String>): Map<String, String> {
        appSearcherFunction?.let {
            return it.parseDocForStoring(parseResult)
        } ?: run {
            return emptyMap()
        }
    }

    // Index functions
    @Throws(IOException::class)
    private fun tokenizer(string: String): List<String> {
        // Create the tokens from a given string
        // The identifiers can be also numbers, dates, etc..
        val tokens = mutableListOf<String>()
        var tokensCleanedAccentCleaned = mutableListOf<String>()
        var tokensCleanedPonctuationCleaned = mutableListOf<String>()
        // The tokens from the query are just the initial query cleared for the punctuation
        // Split the words from white spaces
        tokens.addAll(string.lowercase(Locale.ROOT).split(" "))
        for (token in tokens){
            // Remove the punctuation
            tokensCleanedPonctuationCleaned.add(token.filter { it.isLetterOrDigit() }.trim())
        }
        for (token in tokensCleanedPonctuationCleaned) {
            // Remove the accents form the string
            val temp = Normalizer.normalize(token, Normalizer.Form.NFD)
            // NFD splits a precomposed letter into a base letter plus nonspacing marks, and the
            // marks are then dropped: "Città!" becomes "citta".
            tokensCleanedAccentCleaned.add("\\p{Mn}+".toRegex().replace(temp, ""))
        }
        // Create the final list without the empty tokens
        val tokensFinal = mutableListOf<String>()
        for (token in tokensCleanedAccentCleaned) {
            // Double spaces and punctuation-only words leave empty strings.
            if (token == "") continue
            tokensFinal.add(token)
        }
        // distinct keeps first-occurrence order, so a repeated query word counts once in the final
        // average.
        return tokensFinal.distinct()
    }

    @Throws(IOException::class)
    fun add(id:String, map: Map<String, String>){
        // Add the document for search with an appropriate internal content managed by the dispatcher
        val parseResult = parseDocForSearch(map)
        // Store the full document in the format preferred by the dispatcher
        if(doc[id] == null){
            doc[id] = parseDocForStoring(map)
        }

        // Only columns named in indexes are tokenized, so indexes must be set before adding.
        for (key in indexes){
            // Get the index to search
            val index = parseResult[key]
            index?.let {
                // Add the tokens in the local map
                for (token in tokenizer(index)){
                    if(wordsMap[token] == null){
                        // The word is missing
                        wordsMap[token] = mutableMapOf()
                    }
                    // Add the wordsMap in the appropriate tokens sub arrays
                    if(wordsMap[token]?.get(id) == null){
                        // The word is missing
                        wordsMap[token]?.set(id, mutableMapOf())
                    }
                    if(wordsMap[token]?.get(id)?.get(key) == null){
                        wordsMap[token]?.get(id)?.set(key, true)
                    }

                    // Starts withs
                    if(token.length > 2){
                        val startWithLetter = token.substring(0, 1)
                        if(startsWithWordsMap[startWithLetter] == null){
                            startsWithWordsMap[startWithLetter] = mutableMapOf()
                        }
                        if(startsWithWordsMap[startWithLetter]?.get(token) == null){
                            startsWithWordsMap[startWithLetter]?.set(token, true)
                        }
                    }

                    // Start with letters
                    if(token.length > firstLettersToMatch){
                        val firstLetters = token.substring(0, firstLettersToMatch)
                        if(firstletterWordsMap[firstLetters] == null){
                            firstletterWordsMap[firstLetters] = mutableMapOf()
                        }
                        if(firstletterWordsMap[firstLetters]?.get(token) == null){
                            firstletterWordsMap[firstLetters]?.set(token, true)
                        }
                    }

                    // last letters
                    if(token.length > lastLettersToMatch){
                        // With a suffix length of 2, "casa" is filed under "sa".
                        val lastLettersInverted = token.substring(token.length - lastLettersToMatch, token.length)
                        if(lastLetterWordsMap[lastLettersInverted] == null){
                            lastLetterWordsMap[lastLettersInverted] = mutableMapOf()
                        }
                        if(lastLetterWordsMap[lastLettersInverted]?.get(token) == null){
                            lastLetterWordsMap[lastLettersInverted]?.set(token, true)
                        }
                    }
                }

            }
        }
    }

    /**
     * Configuration, the callback and loading are kept; only the index and stored documents are
     * dropped.
     */
    fun clear(){
        // Clear all
        ready = false
        wordsMap = mutableMapOf()
        firstletterWordsMap = mutableMapOf()
        lastLetterWordsMap = mutableMapOf()
        startsWithWordsMap = mutableMapOf()
        doc = mutableMapOf()
    }

    /**
     * This is read on every add and search, so replacing it changes later calls only. Already
     * indexed data is not re-parsed.
     */
    var appSearcherFunction: AppSearcherFunction? = null
        set(value) {
            field = value
        }

    // Complete document from storage for the id given
    fun getDoc(id: String): Map<String, String>{
        // An unknown id gives an empty map rather than null.
        return doc[id] ?: emptyMap()
    }

    /**
     * action runs once per id in the given order. Unknown ids reach it as empty maps.
     */
    fun parse(docs: List<String>, action:(data: Map<String, String>) -> Map<String, String>): List<Map<String, String>> {
        // Format the data in any format
        // the callback in kotlin is always the last
        val list = mutableListOf<Map<String, String>>()
        for (docId in docs){
            val doc = getDoc(docId)
            list.add(action.invoke(doc))
        }
        return list
    }

    // The search function
    @Throws(IOException::class)
    fun search(query: String): List<String> {
        // Explode the query in tokens
        val queryTokens = tokenizer(query)
        // Extract the documents that contain the tokens
        // The direct matching are the best result
        // So the map structure is: <token: String><doc: String><index: String><match type: String>
        // Match type: full | start-with-match | ngram-start | ngram-end
        val matchedDocumentsPerToken = mutableMapOf<String, MutableMap<String, MutableMap<String, Result>>>()

        for (token in queryTokens){
            // Here it start the search
            val exactMatch = wordsMap[token]
            exactMatch?.let {
                //Exact matches
                exactMatch.forEach {(docId, indexes) ->
                    indexes.forEach {(index, exists) ->
                        // Add the match to the list
                        if(matchedDocumentsPerToken[token] == null){
                            matchedDocumentsPerToken[token] = mutableMapOf()
                        }
                        if (matchedDocumentsPerToken[token]?.get(docId) == null){
                            matchedDocumentsPerToken[token]?.set(docId, mutableMapOf())
                        }
                        if(matchedDocumentsPerToken[token]?.get(docId)?.get(index) == null){
                            // Each token, document and column slot keeps the first Result written
                            // to it. The passes run in the order exact, start-with, ngram-start,
                            // ngram-end, so an exact 1.0 is never replaced by a weaker partial
                            // score.
                            matchedDocumentsPerToken[token]?.get(docId)?.set(index, Result(1.0, "full"))
                        }
                    }
                }
            }

            // Which word start with
            if(doStartWithMatch) {
                // Tokens from tokenizer are never empty, so the first character exists.
                val firstLetterOfToken = token.substring(0, 1)
                val startWithTokens = startsWithWordsMap[firstLetterOfToken]
                startWithTokens?.let {
                    startWithTokens.forEach { (startWithToken, exists) ->
                        if(startWithToken.length > token.length){
                            val tokenTest = startWithToken.substring(0, token.length)

                            if (token == tokenTest) {
                                val match = token.length.toDouble() / startWithToken.length.toDouble()
                                // The token is contained in the targwt token
                                // Attache all the documents of the target tokens
                                val docsOfToken = wordsMap[startWithToken]
                                docsOfToken?.let {
                                    docsOfToken.forEach {(docId, indexes) ->
                                        indexes.forEach {(index, exists) ->
                                            // Add the match to the list
                                            if(matchedDocumentsPerToken[token] == null){
                                                matchedDocumentsPerToken[token] = mutableMapOf()
                                            }
                                            if (matchedDocumentsPerToken[token]?.get(docId) == null){
                                                matchedDocumentsPerToken[token]?.set(docId, mutableMapOf())
                                            }
                                            if(matchedDocumentsPerToken[token]?.get(docId)?.get(index) == null){
                                                matchedDocumentsPerToken[token]?.get(docId)?.set(index, Result(match, "start-with-match"))
                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }

            // Partial results with ngram or character matching
            if (doPartialMatch){
                // Partial start and end per now
                if(token.length > firstLettersToMatch){
                    // Partial done with the first characters
                    val firstLetters = token.substring(0, firstLettersToMatch)
                    val lettersToCompare = firstletterWordsMap[firstLetters] ?: emptyMap()
                    lettersToCompare.forEach {(startTargetWord, exists) ->
                        // Create the ngram
                        val targetTokenNgram = getNgram(token, nGram)
                        val candidateNgram = getNgram(startTargetWord, nGram)
                        val ngramMatch = compareNgrams(targetTokenNgram, candidateNgram)
                        if(ngramMatch >= minNgramMatch){
                            // Attache the docs of the target token
                            val docsOfToken = wordsMap[startTargetWord]
                            docsOfToken?.let {
                                docsOfToken.forEach {(docId, indexes) ->
                                    indexes.forEach {(index, exists) ->
                                        // Apply the selector function here
                                        // The decision can be made on every indexes .So pass also the index as second parameter
                                        val doInsert = minNgramDynamicMatch(ngramMatch, index)

                                        if (doInsert){
                                            // Add the match to the list
                                            if(matchedDocumentsPerToken[token] == null){
                                                matchedDocumentsPerToken[token] = mutableMapOf()
                                            }
                                            if (matchedDocumentsPerToken[token]?.get(docId) == null){
                                                matchedDocumentsPerToken[token]?.set(docId, mutableMapOf())
                                            }
                                            if(matchedDocumentsPerToken[token]?.get(docId)?.get(index) == null){
                                                matchedDocumentsPerToken[token]?.get(docId)?.set(index, Result(ngramMatch, "ngram-start"))
                                            }

                                        }

                                    }
                                }

                            }
                        }

                    }
                }


                // This works like the prefix pass, but candidates share the last
                // lastLettersToMatch characters and results are tagged "ngram-end".
                if(token.length > lastLettersToMatch){
                    // Partial done with the last characters
                    val inverted = token.substring(token.length - lastLettersToMatch, token.length)
                    val lettersToCompare = lastLetterWordsMap[inverted] ?: emptyMap()
                    lettersToCompare.forEach {(endTargetWord, exists) ->
                        // Create the ngram
                        val targetTokenNgram = getNgram(token, nGram)
                        val candidateNgram = getNgram(endTargetWord, nGram)
                        val ngramMatch = compareNgrams(targetTokenNgram, candidateNgram)
                        if(ngramMatch >= minNgramMatch){
                            // Attache the docs of the target token
                            val docsOfToken = wordsMap[endTargetWord]
                            docsOfToken?.let {
                                docsOfToken.forEach {(docId, indexes) ->
                                    indexes.forEach {(index, exists) ->
                                        // Apply the selector function here
                                        // The decision can be made on every indexes .So pass also the index as second parameter
                                        val doInsert = minNgramDynamicMatch(ngramMatch, index)

                                        if (doInsert){
                                            // Add the match to the list
                                            if(matchedDocumentsPerToken[token] == null){
                                                matchedDocumentsPerToken[token] = mutableMapOf()
                                            }
                                            if (matchedDocumentsPerToken[token]?.get(docId) == null) {
                                                matchedDocumentsPerToken[token]?.set(docId, mutableMapOf())
                                            }
                                            if (matchedDocumentsPerToken[token]?.get(docId)?.get(index) == null) {
                                                matchedDocumentsPerToken[token]?.get(docId)
                                                    ?.set(index, Result(ngramMatch, "ngram-end"))
                                            }
                                        }

                                    }
                                }

                            }
                        }

                    }
                }
            }

        }

        // Regroups matches per token as document id to a list of document, column and Result, so
        // each document is scored once per token.
        val matchedDocumentsPerTokenList = mutableListOf<MatchesListSplitted>()
        for (matchedDocument in matchedDocumentsPerToken){
            val documentsListSplitted = MatchesListSplitted(token = matchedDocument.key, results = mutableMapOf())

            for (docId in matchedDocument.value){
                for (index in docId.value){
                    // All the results merged in the docId
                    if(documentsListSplitted.results[docId.key] == null){
                        documentsListSplitted.results[docId.key] = mutableListOf()
                    }
                    documentsListSplitted.results[docId.key]?.add(MatchesListSplittedResults(
                        doc = docId.key,
                        col = index.key,
                        match = index.value

                    ))
                }
            }

            matchedDocumentsPerTokenList.add(documentsListSplitted)
        }

        // For all the results check also if the required indexes are missing. If so add a zero result for that index to weight the entire result
        // That simple means that the same doc can be found more times per token group
        // To calculate the score, I will take existing results from the token group and assign the value of 0, to the missing required
        val matchedDocumentsPerTokenDocs = mutableMapOf<String, MutableList<MatchesListSplittedResultsWithScore>>()
        for (document in matchedDocumentsPerTokenList){
            // Process the document token of the query
            for(index in requiredIndexes) {
                for (i in document.results) {
                    // Check if the document is present in the index
                    var indexPopulated = false
                    for (j in i.value) {
                        if (j.col == index) {
                            indexPopulated = true
                        }
                    }
                    // Each required column with no match for this document and token gets a 0.0
                    // entry. This lowers the weighted mean rather than excluding the document.
                    if (!indexPopulated) {
                        // Populate with a zero result
                        document.results[i.key]?.add(MatchesListSplittedResults(i.key, index, Result(0.0, "none")))
                    }
                }

            }
            // If no result then the token doesn't match a full result
            // Add fake result
            for (i in document.results){
                var isFullResultPresent = false
                for (j in i.value){
                    if(j.match.match == "full"){
                        isFullResultPresent = true
                    }
                }
                // A document reached only through partial matches gets a 0.0 "full" entry under
                // column "*", which pulls its mean down. booster can weight "*" like any column.
                if(!isFullResultPresent){
                    // Add fake result
                    document.results[i.key]?.add(MatchesListSplittedResults(i.key, "*", Result(0.0, "full")))
                }
            }

            // Process the calc the result per document
            for (i in document.results){
                // The total token weight for normalization
                var totalTokenWeight = 0.0
                for(j in i.value){
                    // The total weight for the tokens
                    // If the weight of the index is missing use 1, in order to not break the search
                    totalTokenWeight += (booster[j.col] ?: 1.0) + addMatchWeight(j.match.match) // The token weight / boosting here
                }

                // The total score for weighting the tokens by the declared match score
                var score = 0.0
                for (j in i.value){
                    // The weight of the token for there index
                    // If the weight of the index is missing use 1, in order to not break the search
                    val tokenWeight = (booster[j.col] ?: 1.0) + addMatchWeight(j.match.match)
                    score += (j.match.score * tokenWeight)

                }

                // This is the weighted mean of one document's entries for this token. Each weight
                // is the column booster (1.0 when absent) plus the callback weight for the match
                // type. One "ngram-start" 0.75 on a column boosted 2.0, plus the "*" filler at 0.0
                // with weight 1.0 and callback weights of 0, gives (1.5 + 0) / 3 = 0.5.
                score /= totalTokenWeight

                if(matchedDocumentsPerTokenDocs[document.token] == null){
                    matchedDocumentsPerTokenDocs[document.token] = mutableListOf()
                }

                matchedDocumentsPerTokenDocs[document.token]?.add(MatchesListSplittedResultsWithScore(
                    doc = i.key,
                    score = score
                ))
            }

        }

        // A document can be present in multiple tokens, therefore we need to convert in the flat array.
        val matchedDocumentsPerTokenDocsGrouped = mutableMapOf<String, MatchesListSplittedResultsWithScore>()
        // Sums the per-token scores of each document. A document absent from a token adds nothing
        // for it.
        for (docMatchList in matchedDocumentsPerTokenDocs){
            for (docMatch in  docMatchList.value){
                // If the doc doesn't exists exist I add with 0 score
                if (matchedDocumentsPerTokenDocsGrouped[docMatch.doc] == null){
                    matchedDocumentsPerTokenDocsGrouped[docMatch.doc] = MatchesListSplittedResultsWithScore(docMatch.doc, 0.0)
                }
                matchedDocumentsPerTokenDocsGrouped[docMatch.doc]?.let {
                    it.score += docMatch.score
                }

            }
        }

        // Calculate the final score and put all in a new list
        var finalAllFinalDocsList = mutableListOf<MatchesListSplittedResultsWithScore>()

        for (docMatch in matchedDocumentsPerTokenDocsGrouped){
            // Divide by the number of query tokens that matched at least one document, not by all
            // query tokens. With two matching tokens, a document scoring 1.0 on one and absent
            // from the other ends at 0.5.
            val score = docMatch.value.score / matchedDocumentsPerTokenDocs.size
            // Documents whose average is 0.0 are dropped, such as one whose only scores are zero.
            if(score > 0.0) {
                finalAllFinalDocsList.add(MatchesListSplittedResultsWithScore(
                    doc = docMatch.key,
                    score = score
                ))
            }
        }


        // It can be sorted by the external sorter or only by the score
        appSearcherFunction?.let {
            // A callback comparator replaces the descending score order entirely.
            finalAllFinalDocsList.sortWith(Comparator { a, b -> it.resultsSorter(a, b) })
        } ?: run {
            finalAllFinalDocsList.sortByDescending { it.score }
        }

        // Cast to array the final list of docs
        val finalAllFinalDocsListArray = mutableListOf<String>()
        for(d in finalAllFinalDocsList){
            finalAllFinalDocsListArray.add(d.doc)
        }

        // return the all doc result
        return finalAllFinalDocsListArray
    }

    // Functions definition
    // Score + the call to the external
    interface AppSearcherFunction{
        fun addMatchWeight(matchType: String) : Double
        fun resultsSorter(obj1: MatchesListSplittedResultsWithScore, obj2: MatchesListSplittedResultsWithScore) : Int
        fun parseDocForSearch(map: Map<String, String>): Map<String, String>
        fun parseDocForStoring(map: Map<String, String>): Map<String, String>
        fun minNgramDynamicMatch(score: Double, col: String) : Boolean
    }
}
