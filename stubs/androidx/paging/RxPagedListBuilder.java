// Stands for androidx.paging:paging-rxjava2 (RxPagedListBuilder), which Maven Central does not
// serve: builds an Observable of PagedLists over a DataSource.Factory and emits a new PagedList
// each time the current DataSource is invalidated (as Room does when its table changes).
package androidx.paging;

import android.annotation.SuppressLint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executor;

/**
 * Unlike the library's builder, this one has no setters for the initial load key, boundary
 * callback or fetch and notify schedulers, and no buildFlowable; fetching always runs on
 * Schedulers.io and notification on the Android main thread.
 */
public final class RxPagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    public RxPagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this(dataSourceFactory, new PagedList.Config.Builder().setPageSize(pageSize).build());
    }

    public Observable<PagedList<Value>> buildObservable() {
        final Scheduler fetchScheduler = Schedulers.io();
        final Scheduler notifyScheduler = AndroidSchedulers.mainThread();
        return Observable.create(new PagingSource<Key, Value>(dataSourceFactory, config,
                executorOf(fetchScheduler), executorOf(notifyScheduler)))
                .observeOn(notifyScheduler)
                .subscribeOn(fetchScheduler);
    }

    private static Executor executorOf(final Scheduler scheduler) {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                scheduler.scheduleDirect(command);
            }
        };
    }

    private static final class PagingSource<Key, Value>
            implements ObservableOnSubscribe<PagedList<Value>>, DataSource.InvalidatedCallback {
        private final DataSource.Factory<Key, Value> factory;
        private final PagedList.Config config;
        private final Executor fetchExecutor;
        private final Executor notifyExecutor;
        private ObservableEmitter<PagedList<Value>> emitter;
        private DataSource<Key, Value> dataSource;
        private PagedList<Value> list;

        PagingSource(DataSource.Factory<Key, Value> factory, PagedList.Config config,
                Executor fetchExecutor, Executor notifyExecutor) {
            this.factory = factory;
            this.config = config;
            this.fetchExecutor = fetchExecutor;
            this.notifyExecutor = notifyExecutor;
        }

        @Override
        public void subscribe(ObservableEmitter<PagedList<Value>> emitter) {
            this.emitter = emitter;
            emitter.setCancellable(() -> {
                if (dataSource != null) {
                    dataSource.removeInvalidatedCallback(this);
                }
            });
            emitter.onNext(createPagedList());
        }

        @Override
        public void onInvalidated() {
            if (!emitter.isDisposed()) {
                fetchExecutor.execute(() -> emitter.onNext(createPagedList()));
            }
        }

        @SuppressLint("RestrictedApi")
        @SuppressWarnings("unchecked")
        private PagedList<Value> createPagedList() {
            // A new list starts where the previous one was, like the library's builder does.
            Key initialKey = list == null ? null : (Key) list.getLastKey();
            do {
                if (dataSource != null) {
                    dataSource.removeInvalidatedCallback(this);
                }
                dataSource = factory.create();
                dataSource.addInvalidatedCallback(this);
                list = new PagedList.Builder<>(dataSource, config)
                        .setNotifyExecutor(notifyExecutor)
                        .setFetchExecutor(fetchExecutor)
                        .setInitialKey(initialKey)
                        .build();
            } while (list.isDetached());
            return list;
        }
    }
}
