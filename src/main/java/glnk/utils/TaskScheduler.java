/*
 * Runs posted events on one background thread in order of their due time. post inserts each event
 * into a list kept sorted by due time and wakes the worker. run takes the head once it is due,
 * removes it, and calls doBefore, doEvent and doAfter outside the lock. start must come before
 * post, and stop ends the loop after the current event.
 */
package glnk.utils;

import java.util.LinkedList;

public class TaskScheduler implements Runnable {
	private Thread taskThread = null;
	private LinkedList<EventItem> list = new LinkedList<EventItem>();
	private boolean started = false;
	private byte[] tlock = new byte[0];

	public TaskScheduler() {
		list.clear();
		started = false;
	}

	public void clear() {
		synchronized (tlock) {
			list.clear();
		}
	}

	public boolean isStarted() {
		return started;
	}

	public boolean post(BaseEvent event) {
		return post(event, 0);
	}

	public boolean post(BaseEvent event, long delay) {
		synchronized (tlock) {
			if (!started) {
				return false;
			} else {
				long time = System.currentTimeMillis();
				time += delay;
				EventItem item = new EventItem(event, time);

				int i;
				for (i = list.size() - 1; i >= 0; i --) {
					if (time >= list.get(i).getTime())
						break;
				}
				// Scanning from the tail places a new item after every item with an equal or
				// earlier time: for times 100, 200, 300, a new 200 stops at index 1 and is
				// inserted at 2, so equal times run in posting order.
				list.add(i + 1, item);
				tlock.notifyAll();
				return true;
			}
		}
	}

	@Override
	public void run() {
		EventItem item = null;
		long time = 0;
		Thread.currentThread().setName("TaskThread0-" + this.hashCode());
		try {
			while (true) {
				if (!started || list.size() <= 0) {
					if (!started) {
						// 已停止
						break;
					}
					// 没有事件待处理
					synchronized (tlock) {
						if (started && list.size() <= 0)
							tlock.wait();
						continue;
					}
				}
				item = null;
				EventItem item_temp = null;
				time = System.currentTimeMillis();
				// 获得最先满足时间要求的事件
				synchronized (tlock) {
					item_temp = list.peekFirst();
				}
				if (item_temp != null && time >= item_temp.getTime()) {
					item = item_temp;
				}
				if (item == null) {
					// 目前没有可处理事件，等待100ms
					synchronized (tlock) {
						// Waits at most 100 ms before rechecking the head; a post with an earlier
						// time wakes it sooner through notifyAll.
						tlock.wait(100);
						continue;
					}
				} else {
					// 有可执行事件
					BaseEvent event = item.getEvent();
					synchronized (tlock) {
						list.remove(item);
					}
					try {
						event.doBefore();
						event.doEvent();
						event.doAfter();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			started = false;
		}
	}

	public boolean start() {
		synchronized (tlock) {
			if (started) {
				return false;
			} else {
				taskThread = new Thread(this);
				taskThread.start();
				started = true;
				return true;
			}
		}
	}

	public void stop() {
		synchronized (tlock) {
			if (!started)
				return;

			started = false;
			tlock.notifyAll();
		}
	}
}
