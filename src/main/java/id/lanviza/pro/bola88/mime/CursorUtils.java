/*
 * Lets a Cursor be used in a for-each loop, where each step yields the same cursor object moved to
 * its next row.
 */
package id.lanviza.pro.bola88.mime;

import android.database.Cursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class CursorUtils {

    // Walks the cursor's rows from the first, handing the cursor itself at each row
    public static Iterable<Cursor> iterate(final Cursor cursor) {
        return () -> {
            // Rewinding on each iterator() call lets the Iterable be looped again, but all
            // iterators share one cursor position.
            cursor.moveToPosition(-1);
            return new Iterator<Cursor>() {
                @Override
                public boolean hasNext() {
                    // With a count of 3, positions -1, 0 and 1 have a next row and position 2 has
                    // none. With a count of 0, -1 < -1 is false.
                    return cursor.getPosition() < cursor.getCount() - 1;
                }

                @Override
                public Cursor next() {
                    if (!cursor.moveToNext()) {
                        throw new NoSuchElementException();
                    }
                    return cursor;
                }
            };
        };
    }
}
