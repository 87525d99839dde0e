package unnamed;

/**
 * One bag level (行囊等级): the gold it costs, the bag's capacity and the text shown after upgrading.
 */
public final class Message {

    public String text;
    public byte capacity; //行囊容量
    public short cost;

    public Message() {
    }
}
