package app.bitstream;

/** The text a decoded general-purpose field contributes to the result: the field as read, nothing for an empty one. */
final class ValueMapper {

    private ValueMapper() {
    }

    static String map(String field) {
        // An empty field maps to null, so callers must handle null as well as text.
        return field.isEmpty() ? null : field;
    }
}
