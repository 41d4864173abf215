package unnamed;

import java.util.Date;

/**
 * One file row of the library screens, ordered by file name.
 */
public final class RecordItem implements Comparable<RecordItem> {
    public String fileName;
    public Date date;
    public String sizeText;
    public boolean selected, selectMode, pendingDelete;

    @Override
    public int compareTo(RecordItem other) {
        return fileName.compareTo(other.fileName);
    }
}
