/*
 * Models one search hit as an immutable Wire message of nine string fields with tags 1 to 9,
 * together with the adapter that sizes, writes, reads and redacts it. Every field follows the same
 * proto3 rule: the empty string is the default, it is never written, and decoding starts from it.
 * The forward writer emits tags in ascending order followed by the unknown bytes, and the reverse
 * writer issues the same calls backwards, so both produce the same bytes. Unknown tags met while
 * decoding are kept and written back on encode.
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
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * One recipe of the search results, in the form the Wire compiler gives for:
 *
 *   message SearchResultsData {
 *     string titolo = 1;
 *     string rif_ricetta = 2;
 *     string altImage = 3;
 *     string foto = 4;
 *     string categoria = 5;
 *     string tempo_short = 6;
 *     string difficolta = 7;
 *     string s3_image = 8;
 *     string tempo_richiesto = 9;
 *   }
 *
 * Absent strings read as "".
 */
class SearchResultsData(
    titolo: String = "",
    rif_ricetta: String = "",
    altImage: String = "",
    foto: String = "",
    categoria: String = "",
    tempo_short: String = "",
    difficolta: String = "",
    s3_image: String = "",
    tempo_richiesto: String = "",
    unknownFields: ByteString = ByteString.EMPTY,
) : Message<SearchResultsData, Nothing>(ADAPTER, unknownFields) {
    /**
     * Every field carries OMIT_IDENTITY, so setting a field to "" removes it from the encoded
     * form; the tag numbers here must stay in step with the numbers used in encode, decode and
     * encodedSize.
     */
    @field:WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 0,
    )
    /**
     * RecipeDetailStruct and RecipeDetailLinkStruct read a JSON key of this name as their title.
     */
    @JvmField
    val titolo: String = titolo

    /**
     * RecipeDetailStruct reads a JSON key of this same name into its rif.
     */
    @field:WireField(
        tag = 2,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 1,
    )
    @JvmField
    val rif_ricetta: String = rif_ricetta

    /**
     * In RecipeDetailStruct a key of this name, when set, stands in for the whole images/ URL
     * prefix of the image row.
     */
    @field:WireField(
        tag = 3,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 2,
    )
    @JvmField
    val altImage: String = altImage

    @field:WireField(
        tag = 4,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 3,
    )
    /**
     * RecipeDetailStruct builds its image path as images/<s3_image>/<foto> from keys of these
     * names in the detail answer.
     */
    @JvmField
    val foto: String = foto

    @field:WireField(
        tag = 5,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 4,
    )
    @JvmField
    val categoria: String = categoria

    @field:WireField(
        tag = 6,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 5,
    )
    @JvmField
    val tempo_short: String = tempo_short

    @field:WireField(
        tag = 7,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 6,
    )
    @JvmField
    val difficolta: String = difficolta

    @field:WireField(
        tag = 8,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 7,
    )
    @JvmField
    val s3_image: String = s3_image

    @field:WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        label = WireField.Label.OMIT_IDENTITY,
        schemaIndex = 8,
    )
    /**
     * RecipeDetailStruct shows a key of this name as the tempo row, and only when it is not blank.
     */
    @JvmField
    val tempo_richiesto: String = tempo_richiesto

    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Hidden from Kotlin and always throws AssertionError; copy is the way to change a field.
     */
    override fun newBuilder(): Nothing = throw AssertionError("Builders are not available for this message")

    /**
     * Identity is checked first as a shortcut. Unknown bytes count too, so two hits with equal
     * strings but different unknown fields are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is SearchResultsData) return false
        if (unknownFields != other.unknownFields) return false
        if (titolo != other.titolo) return false
        if (rif_ricetta != other.rif_ricetta) return false
        if (altImage != other.altImage) return false
        if (foto != other.foto) return false
        if (categoria != other.categoria) return false
        if (tempo_short != other.tempo_short) return false
        if (difficolta != other.difficolta) return false
        if (s3_image != other.s3_image) return false
        if (tempo_richiesto != other.tempo_richiesto) return false
        return true
    }

    /**
     * The result is cached in the base class, with 0 marking a hash not yet computed. The cache
     * stays valid because every field is read-only, and a hash that comes out as 0 is recomputed
     * on each call.
     */
    override fun hashCode(): Int {
        var result = super.hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + titolo.hashCode()
            result = result * 37 + rif_ricetta.hashCode()
            result = result * 37 + altImage.hashCode()
            // Fields feed the hash in tag order; reordering these lines changes the hash values
            // but not equality.
            result = result * 37 + foto.hashCode()
            result = result * 37 + categoria.hashCode()
            result = result * 37 + tempo_short.hashCode()
            result = result * 37 + difficolta.hashCode()
            result = result * 37 + s3_image.hashCode()
            result = result * 37 + tempo_richiesto.hashCode()
            super.hashCode = result
        }
        return result
    }

    /**
     * All nine fields are always printed, even the empty ones, and each value passes through
     * sanitize before the parts are joined.
     */
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """titolo=${sanitize(titolo)}"""
        result += """rif_ricetta=${sanitize(rif_ricetta)}"""
        result += """altImage=${sanitize(altImage)}"""
        result += """foto=${sanitize(foto)}"""
        result += """categoria=${sanitize(categoria)}"""
        result += """tempo_short=${sanitize(tempo_short)}"""
        result += """difficolta=${sanitize(difficolta)}"""
        result += """s3_image=${sanitize(s3_image)}"""
        result += """tempo_richiesto=${sanitize(tempo_richiesto)}"""
        return result.joinToString(prefix = "SearchResultsData{", separator = ", ", postfix = "}")
    }

    /**
     * Each argument defaults to the current value, so copy(foto = "x") changes only foto and keeps
     * the unknown bytes.
     */
    fun copy(
        titolo: String = this.titolo,
        rif_ricetta: String = this.rif_ricetta,
        altImage: String = this.altImage,
        foto: String = this.foto,
        categoria: String = this.categoria,
        tempo_short: String = this.tempo_short,
        difficolta: String = this.difficolta,
        s3_image: String = this.s3_image,
        tempo_richiesto: String = this.tempo_richiesto,
        unknownFields: ByteString = this.unknownFields,
    ): SearchResultsData = SearchResultsData(titolo, rif_ricetta, altImage, foto, categoria, tempo_short, difficolta, s3_image, tempo_richiesto, unknownFields)

    companion object {
        // Declared as a length-delimited message type with a type URL, proto3 syntax, no identity
        // value and search_results.proto as its source.
        @JvmField
        val ADAPTER: ProtoAdapter<SearchResultsData> = object : ProtoAdapter<SearchResultsData>(
            FieldEncoding.LENGTH_DELIMITED,
            SearchResultsData::class,
            "type.googleapis.com/SearchResultsData",
            PROTO_3,
            null,
            "search_results.proto"
        ) {
            // Must skip exactly the fields that encode skips, since the size becomes the length
            // prefix when a hit is nested in SearchResults. A titolo of "Pasta" adds one key byte,
            // one length byte and five bytes of text, seven in all.
            override fun encodedSize(`value`: SearchResultsData): Int {
                var size = value.unknownFields.size
                if (value.titolo != "") size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.titolo)
                if (value.rif_ricetta != "") size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.rif_ricetta)
                if (value.altImage != "") size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.altImage)
                if (value.foto != "") size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.foto)
                if (value.categoria != "") size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.categoria)
                if (value.tempo_short != "") size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.tempo_short)
                if (value.difficolta != "") size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.difficolta)
                if (value.s3_image != "") size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.s3_image)
                if (value.tempo_richiesto != "") size += ProtoAdapter.STRING.encodedSizeWithTag(9, value.tempo_richiesto)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: SearchResultsData) {
                if (value.titolo != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.titolo)
                if (value.rif_ricetta != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.rif_ricetta)
                if (value.altImage != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.altImage)
                if (value.foto != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.foto)
                if (value.categoria != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.categoria)
                if (value.tempo_short != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.tempo_short)
                if (value.difficolta != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.difficolta)
                if (value.s3_image != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.s3_image)
                if (value.tempo_richiesto != "") ProtoAdapter.STRING.encodeWithTag(writer, 9, value.tempo_richiesto)
                writer.writeBytes(value.unknownFields)
            }

            // Written backwards because the reverse writer fills from the end: the unknown bytes
            // first, then tags 9 down to 1.
            override fun encode(writer: ReverseProtoWriter, `value`: SearchResultsData) {
                writer.writeBytes(value.unknownFields)
                if (value.tempo_richiesto != "") ProtoAdapter.STRING.encodeWithTag(writer, 9, value.tempo_richiesto)
                if (value.s3_image != "") ProtoAdapter.STRING.encodeWithTag(writer, 8, value.s3_image)
                if (value.difficolta != "") ProtoAdapter.STRING.encodeWithTag(writer, 7, value.difficolta)
                if (value.tempo_short != "") ProtoAdapter.STRING.encodeWithTag(writer, 6, value.tempo_short)
                if (value.categoria != "") ProtoAdapter.STRING.encodeWithTag(writer, 5, value.categoria)
                if (value.foto != "") ProtoAdapter.STRING.encodeWithTag(writer, 4, value.foto)
                if (value.altImage != "") ProtoAdapter.STRING.encodeWithTag(writer, 3, value.altImage)
                if (value.rif_ricetta != "") ProtoAdapter.STRING.encodeWithTag(writer, 2, value.rif_ricetta)
                if (value.titolo != "") ProtoAdapter.STRING.encodeWithTag(writer, 1, value.titolo)
            }

            override fun decode(reader: ProtoReader): SearchResultsData {
                var titolo: String = ""
                var rif_ricetta: String = ""
                var altImage: String = ""
                var foto: String = ""
                var categoria: String = ""
                var tempo_short: String = ""
                var difficolta: String = ""
                var s3_image: String = ""
                var tempo_richiesto: String = ""
                // A tag seen twice keeps its last value, so titolo "A" followed by titolo "B"
                // decodes to "B". Any other tag, such as 10, is read past and its bytes are
                // gathered into unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> titolo = ProtoAdapter.STRING.decode(reader)
                        2 -> rif_ricetta = ProtoAdapter.STRING.decode(reader)
                        3 -> altImage = ProtoAdapter.STRING.decode(reader)
                        4 -> foto = ProtoAdapter.STRING.decode(reader)
                        5 -> categoria = ProtoAdapter.STRING.decode(reader)
                        6 -> tempo_short = ProtoAdapter.STRING.decode(reader)
                        7 -> difficolta = ProtoAdapter.STRING.decode(reader)
                        8 -> s3_image = ProtoAdapter.STRING.decode(reader)
                        9 -> tempo_richiesto = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The message is built once, after all tags are read, because its fields cannot be
                // set afterwards.
                return SearchResultsData(
                    titolo = titolo,
                    rif_ricetta = rif_ricetta,
                    altImage = altImage,
                    foto = foto,
                    categoria = categoria,
                    tempo_short = tempo_short,
                    difficolta = difficolta,
                    s3_image = s3_image,
                    tempo_richiesto = tempo_richiesto,
                    unknownFields = unknownFields
                )
            }

            // No field is marked redacted, so redaction only clears the unknown bytes and keeps
            // every string.
            override fun redact(`value`: SearchResultsData): SearchResultsData = value.copy(
                unknownFields = ByteString.EMPTY
            )
        }
    }
}
