/*
 * Serializable holder for a named output choice whose checked, enabled and selected flags all
 * start false.
 */
package unnamed;

import java.io.Serializable;

public final class OutputOptions implements Serializable {
    public OutputOptions() {
        this.checked = false;
        this.enabled = false;
        this.selected = false;
    }

    public String name;
    public boolean checked;
    public boolean enabled;
    public boolean selected;
}
