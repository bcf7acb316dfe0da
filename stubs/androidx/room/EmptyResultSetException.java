// Stand-in for androidx.room.EmptyResultSetException of Room's RxJava 2 support (room-rxjava2),
// which is not served here: what a Room query returning one row as a Single throws when it finds
// no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
