/*
 * Pairs a fixed name with a filter command that is set after construction.
 */
package tai.mengzhu.circle.entity;

/** A voice effect: its name and the FFmpeg filter chain that makes it (null for none). */
public class TransformTypeModel {
    private final String name;
    /**
     * Null until setCmd is called.
     */
    private String cmd;

    public TransformTypeModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
