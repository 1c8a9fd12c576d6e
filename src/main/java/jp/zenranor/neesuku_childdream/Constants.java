package jp.zenranor.neesuku_childdream;

/** Values shared by the models and the talk screens. */
public final class Constants {
    private Constants() {
    }

    /** Answer slot 1, 2 or 3 of a message. */
    public enum Stage { One, Two, Three }

    /** How a character appears; the values are the server's appear_type. */
    public enum AppearType {
        Elapsed(0), Depends(1), Clear(2), Review(3), SNS(4);

        private final int value;

        AppearType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Kind of a talk history row, stored in HelpHistory.messageType. */
    public enum MessageType {
        Message(0), Image(1), Sound(2), Answer(3);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageType fromInt(int value) {
            for (MessageType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return Message;
        }
    }
}
