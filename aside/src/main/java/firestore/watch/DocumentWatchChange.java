/*
 * Holds a message with a document string, an optional read time and a list of removed target ids,
 * which callers only read through getters. The static block builds one default instance and
 * registers it with the superclass. The dispatch method j returns that instance, fresh instances,
 * a builder, a field-name table or a parser, which is created on first request and shared by all
 * callers.
 */
package firestore.watch;

public final class DocumentWatchChange extends com.google.protobuf.C_2 {
    private static final DocumentWatchChange DEFAULT_INSTANCE;
    private static volatile com.google.protobuf.j0_2 PARSER;
    private int bitField0_;
    public static final int DOCUMENT_FIELD_NUMBER = 1;
    private String document_;
    public static final int READ_TIME_FIELD_NUMBER = 4;
    private com.google.protobuf.y0_2 readTime_;
    public static final int REMOVED_TARGET_IDS_FIELD_NUMBER = 6;
    private com.google.protobuf.H_2 removedTargetIds_;
    private int removedTargetIdsMemoizedSerializedSize;

    public DocumentWatchChange() {
        // Starts at -1, a value no real size can take, so a stored size can be told apart from
        // none.
        this.removedTargetIdsMemoizedSerializedSize = -1;
        this.document_ = "";
        this.removedTargetIds_ = com.google.protobuf.F_2.o;
    }

    public static DocumentWatchChange getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // Dispatches the generated-message operations by their ordinal.
    @Override
    public final Object j(int i) {
        // The incoming int is mapped to an ordinal first, and any ordinal other than 0 to 6 throws
        // UnsupportedOperationException.
        switch (support.EnumSwitch.ordinal(i)) {
            case 0:
                return (byte) 1;
            case 1:
                return null;
            case 2: {
                // The names follow the order in which the fields are declared, and the table is
                // paired with an empty info string.
                Object[] objArr = {
                        "bitField0_",
                        "document_",
                        "readTime_",
                        "removedTargetIds_"
                };
                Object obj = DEFAULT_INSTANCE;
                return new com.google.protobuf.n0_2(DEFAULT_INSTANCE, "", objArr);
            }
            case 3:
                return new DocumentWatchChange();
            case 4:
                return new builder.MessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            case 6: {
                // Double-checked locking: reading the volatile PARSER avoids the lock once it is
                // set, and the second read inside the lock keeps two racing threads from each
                // storing a parser.
                com.google.protobuf.j0_2 parser = PARSER;
                if (parser == null) {
                    synchronized (DocumentWatchChange.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new com.google.protobuf.B_2(
                                    DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final String getDocument() {
        return document_;
    }

    public final com.google.protobuf.y0_2 getReadTime() {
        com.google.protobuf.y0_2 readTime;
        readTime = readTime_;
        // An unset read time yields the value from y0_2.x() instead of null, so callers need no
        // null check.
        if (readTime == null) {
            readTime = com.google.protobuf.y0_2.x();
        }
        return readTime;
    }

    public final com.google.protobuf.H_2 getRemovedTargetIdsList() {
        return removedTargetIds_;
    }

    static {
        // The instance must exist before registration, since j returns it for several ordinals.
        DocumentWatchChange documentWatchChange = new DocumentWatchChange();
        DEFAULT_INSTANCE = documentWatchChange;
        com.google.protobuf.C_2.t(DocumentWatchChange.class, documentWatchChange);
    }
}
