package unnamed;

/**
 * Plain data holder with public fields and no behaviour.
 */
public final class Message {

    public String label;
    public byte name; //行囊容量
    public short cost;

    public Message() {
    }
}
