/*
 * Runs posted events on one worker once each event's due time is reached, keeping pending items in
 * a list sorted by due time and guarded by the tlock monitor. post inserts an item and wakes the
 * worker. run waits while the list is empty, polls every 100 ms until the head item is due, then
 * removes it and calls doBefore, doEvent and doAfter outside the lock. quit clears the running
 * flag and wakes the worker so it leaves its loop.
 */
package glnk.utils;

import java.util.LinkedList;

class TaskThread0 implements Runnable {
    private LinkedList<EventItem> list = new LinkedList<EventItem>();
    private boolean running = false;
    private byte[] tlock = new byte[0];

    public TaskThread0() {
        list.clear();
        running = true;
    }

    /**
     *
     * @param e BaseEvent
     * @param delay long
     * @return boolean
     */
    public boolean post(BaseEvent e, long delay) {
        synchronized (tlock) {
            long ct = System.currentTimeMillis();
            long tick = ct + delay;
            EventItem item = new EventItem(e, tick);
            int index = 0;

            // keep the list ordered by due time
            for (index = list.size() - 1; index >= 0; index--) {
                EventItem ei = (EventItem) list.get(index);

                // Using >= places a new item after existing items with the same due time, so equal
                // ticks run in posting order; for due times [5, 9] and a new 9, the loop stops at
                // index 1 and the item goes to index 2.
                if (tick >= ei.getTime()) {
                    break;
                }
            }

            // If every queued item is due later, the loop ends at -1 and the item becomes the new
            // head.
            list.add(index + 1, item);
            tlock.notifyAll();
        }

        return true;
    }

    public void clear() {
        synchronized (tlock) {
            list.clear();
        }
    }

    public void quit() {
        synchronized (tlock) {
            running = false;
            tlock.notifyAll();
        }
    }

    /**
     *
     * @return boolean
     */
    public boolean isRunning() {
        return running;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        Thread.currentThread().setName("TaskThread0-" + this.hashCode());

        try {
            while (true) {
                // The list is checked under the lock, so a post or quit cannot slip in before the wait.
                synchronized (tlock) {
                    if (running && (list.size() <= 0)) {
                        tlock.wait();

                        continue;
                    }
                }

                // A quit stops the worker here even while items are still queued.
                if (!running) {
                    break;
                }

                EventItem item = null;
                long tick = System.currentTimeMillis();
                EventItem ei = null;

                synchronized (tlock) {
                    ei = list.peekFirst();
                }

                if (ei != null && tick >= ei.getTime()) {
                    item = ei;
                }

                if (item == null) {
                    synchronized (tlock) {
                        tlock.wait(100);
                    }

                    continue;
                }

                BaseEvent event = item.getEvent();

                synchronized (tlock) {
                    // The item is removed before its callbacks run, and they run outside the lock,
                    // so post is not blocked while an event executes.
                    list.remove(item);
                }

                try {
                    event.doBefore();
                    event.doEvent();
                    event.doAfter();
                } catch (Exception e) {
                    // A failing event is only logged, and the loop goes on to the next item.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Only exceptions outside the event callbacks reach here, such as an interrupted wait,
            // and they end the worker.
            e.printStackTrace();
            running = false;
        }
    }
}
