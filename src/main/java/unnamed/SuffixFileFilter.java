/*
 * Accepts a file when its path ends with any of the given suffixes, comparing characters from the
 * end with ASCII case folded. No dot is required, so "mp3" accepts both "song.MP3" and "xmp3".
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public final class SuffixFileFilter implements FileFilter
{


    private char[][] extensions;



    public SuffixFileFilter(String[] suffixes) {

        int i = suffixes.length;
        // Fills the array back to front, which only changes which suffix is tried first.
        this.extensions = new char[i][];
        for (String extension : suffixes) {
            this.extensions[--i] = extension.toCharArray();
        }
    }


    @Override
    public final boolean accept(File file) {
        char[] path = file.getPath().toCharArray();

        
        // An empty suffix matches every path; a suffix longer than the path is skipped.
        for (char[] extension : this.extensions) {
            if (extension.length <= path.length) {
                int k = path.length - 1;
                int i = extension.length - 1;

                boolean accept = true;
                for (int j = 0; j <= i; j++) {
                    // OR with 0x20 sets bit 5, so 'A' (0x41) and 'a' (0x61) compare equal.
                    if ((path[(k - j)] | 0x20) != (extension[(i - j)] | 0x20)) {
                        accept = false;
                        break;
                    }
                }
                if (accept) {
                    return true;
                }
            }
        }
        return false;
    }
}
