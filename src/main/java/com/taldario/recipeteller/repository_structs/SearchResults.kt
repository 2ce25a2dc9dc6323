/*
 * Models the search answer as an immutable Wire message of two repeated nested messages, and
 * carries the adapter that reads and writes it in protobuf form. Decoding collects tags into
 * mutable lists and builds the message once at the end. Encoding writes field 1, then field 2,
 * then any unknown bytes kept from decoding, so fields this class does not know survive a round
 * trip. equals and hashCode both take unknownFields into account.
 */
package com.taldario.recipeteller.repository_structs

import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax.PROTO_3
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.immutableCopyOf
import com.squareup.wire.`internal`.redactElements
import okio.ByteString

/**
 * Answer of search-v2, written in the form the Wire compiler gives for:
 *
 *   message SearchResults {
 *     repeated SearchResultsData data = 1;
 *     repeated SearchResultsCategory categories = 2;
 *   }
 *
 * categories[0] is the "all" tab; the other categories list indexes into data.
 */
class SearchResults(
    data: List<SearchResultsData> = emptyList(),
    categories: List<SearchResultsCategory> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<SearchResults, Nothing>(ADAPTER, unknownFields) {
    /**
     * Tag 1 is the wire identity of this field; changing it breaks the reading of answers encoded
     * with the old number.
     */
    @field:WireField(
        tag = 1,
        adapter = "com.taldario.recipeteller.repository_structs.SearchResultsData#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 0,
    )
    @JvmField
    val `data`: List<SearchResultsData> = immutableCopyOf("data", data)

    @field:WireField(
        tag = 2,
        adapter = "com.taldario.recipeteller.repository_structs.SearchResultsCategory#ADAPTER",
        label = WireField.Label.REPEATED,
        schemaIndex = 1,
    )
    @JvmField
    val categories: List<SearchResultsCategory> = immutableCopyOf("categories", categories)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Hidden from Kotlin and always throws; copy is the way to derive a changed message.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SearchResults) return false
        if (unknownFields != other.unknownFields) return false
        if (data != other.data) return false
        if (categories != other.categories) return false
        return true
    }

    /**
     * The hash is cached in the base class, where 0 means not yet computed. The cache stays valid
     * because every field is read-only, and a hash that happens to be 0 is recomputed on each
     * call.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + data.hashCode()
            result = result * 37 + categories.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * Empty lists are left out, so a message with nothing set prints as SearchResults{}.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        if (data.isNotEmpty()) result += """data=$data"""
        if (categories.isNotEmpty()) result += """categories=$categories"""
        return result.joinToString(prefix = "SearchResults{", separator = ", ", postfix = "}")
    }

    fun copy(
        `data`: List<SearchResultsData> = this.data,
        categories: List<SearchResultsCategory> = this.categories,
        unknownFields: ByteString = this.unknownFields,
    ): SearchResults = SearchResults(data, categories, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SearchResults> = object : ProtoAdapter<SearchResults>(
            FieldEncoding.LENGTH_DELIMITED,
            SearchResults::class,
            "type.googleapis.com/SearchResults",
            PROTO_3,
            null,
            "search_results.proto"
        ) {
            // Must agree with encode field for field, since the result serves as the length prefix
            // when this message is nested.
            override fun encodedSize(`value`: SearchResults): Int {
                var size = value.unknownFields.size
                size += SearchResultsData.ADAPTER.asRepeated().encodedSizeWithTag(1, value.data)
                size += SearchResultsCategory.ADAPTER.asRepeated().encodedSizeWithTag(2, value.categories)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: SearchResults) {
                SearchResultsData.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.data)
                SearchResultsCategory.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.categories)
                writer.writeBytes(value.unknownFields)
            }

            // ReverseProtoWriter fills its output from the end, so the calls run in the opposite
            // order to give the same bytes as the forward encode.
            override fun encode(writer: ReverseProtoWriter, `value`: SearchResults) {
                writer.writeBytes(value.unknownFields)
                SearchResultsCategory.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.categories)
                SearchResultsData.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.data)
            }

            override fun decode(reader: ProtoReader): SearchResults {
                val data = mutableListOf<SearchResultsData>()
                val categories = mutableListOf<SearchResultsCategory>()
                // Repeated entries may arrive interleaved; each one is appended in arrival order,
                // and forEachTag returns the bytes of skipped tags as the unknown fields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> data.add(SearchResultsData.ADAPTER.decode(reader))
                        2 -> categories.add(SearchResultsCategory.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SearchResults(
                    data = data,
                    categories = categories,
                    unknownFields = unknownFields
                )
            }

            // Each nested element goes through its own adapter's redact, and the unknown bytes are
            // dropped.
            override fun redact(`value`: SearchResults): SearchResults = value.copy(
                data = value.data.redactElements(SearchResultsData.ADAPTER),
                categories = value.categories.redactElements(SearchResultsCategory.ADAPTER),
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
