package unnamed;

/**
 * Plain data holder with public fields and no behaviour.
 */
public final class Message {

    public String label;
    public byte count;
    public short offset;
    public byte capacity, name; public short cost; public String description; // SKELETON

    public Message() {
    }
}
