/*
 * Models one result tab as an immutable Wire message with a text title and a list of ints, plus
 * its protobuf adapter. The title follows proto3 rules: an empty string is never written and reads
 * back as empty, so an empty title and an absent one cannot be told apart. The ints are written
 * packed, and decoding accepts them either packed or one per tag.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * One tab of the search results, in the form the Wire compiler gives for:
 *
 *   message SearchResultsCategory {
 *     string title = 1;
 *     repeated int32 data = 2;
 *   }
 *
 * data holds indexes into SearchResults.data.
 */
class SearchResultsCategory(
    title: String = "",
    `data`: List<Int> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<SearchResultsCategory, Nothing>(ADAPTER, unknownFields) {
    /**
     * OMIT_IDENTITY marks the empty string as the default that is left off the wire; the adapter's
     * != "" checks carry this out.
     */
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    @JvmField
    val title: String = title

    /**
     * PACKED writes all ints under one tag as a length-delimited block; [3, 5] becomes a key byte,
     * a length byte of 2, then 3 and 5, four bytes in all.
     */
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#INT32",
        label = WireField.Label.PACKED,
        schemaIndex = 1,
    )
    @JvmField
    val `data`: List<Int> = immutableCopyOf("data", data)

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SearchResultsCategory) return false
        if (unknownFields != other.unknownFields) return false
        if (title != other.title) return false
        if (data != other.data) return false
        return true
    }

    /**
     * Cached in the same way as the other messages here; title and then data feed the hash after
     * unknownFields, and each step multiplies by 37.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + title.hashCode()
            result = result * 37 + data.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * The title is always printed, even when empty, while an empty list is left out.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """title=${sanitize(title)}"""
        if (data.isNotEmpty()) result += """data=$data"""
        return result.joinToString(prefix = "SearchResultsCategory{", separator = ", ", postfix = "}")
    }

    fun copy(
        title: String = this.title,
        `data`: List<Int> = this.data,
        unknownFields: ByteString = this.unknownFields,
    ): SearchResultsCategory = SearchResultsCategory(title, data, unknownFields)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SearchResultsCategory> = object : ProtoAdapter<SearchResultsCategory>(
            FieldEncoding.LENGTH_DELIMITED,
            SearchResultsCategory::class,
            "type.googleapis.com/SearchResultsCategory",
            PROTO_3,
            null,
            "search_results.proto"
        ) {
            override fun encodedSize(`value`: SearchResultsCategory): Int {
                var size = value.unknownFields.size
                // Skips an empty title to match encode; a title "ab" adds one key byte, one length
                // byte and two bytes of text.
                if (value.title != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.title)
                size += ProtoAdapter.INT32.asPacked().encodedSizeWithTag(2, value.data)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: SearchResultsCategory) {
                if (value.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title)
                ProtoAdapter.INT32.asPacked().encodeWithTag(writer, 2, value.data)
                writer.writeBytes(value.unknownFields)
            }

            override fun encode(writer: ReverseProtoWriter, `value`: SearchResultsCategory) {
                writer.writeBytes(value.unknownFields)
                // Runs in the reverse order of the forward encode: unknown bytes, then tag 2, then
                // tag 1.
                ProtoAdapter.INT32.asPacked().encodeWithTag(writer, 2, value.data)
                if (value.title != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title)
            }

            override fun decode(reader: ProtoReader): SearchResultsCategory {
                var title: String = ""
                val data = mutableListOf<Int>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A title tag seen twice keeps the last value.
                        1 -> title = ProtoAdapter.STRING.decode(reader)
                        // tryDecode appends into data and reads either one packed block or a
                        // single value per tag, so both encodings give the same list.
                        2 -> ProtoAdapter.INT32.tryDecode(reader, data)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return SearchResultsCategory(
                    title = title,
                    data = data,
                    unknownFields = unknownFields
                )
            }

            // Neither field is marked redacted, so only the unknown bytes are cleared.
            override fun redact(`value`: SearchResultsCategory): SearchResultsCategory = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
