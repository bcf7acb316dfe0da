/*
 * A platform Fragment hosting a map whose work runs in a remote IMapFragmentDelegate. Lifecycle
 * callbacks are forwarded to the nested b_2 helper. It builds the nested a_2 wrapper around the
 * delegate once both an Activity and a creator from its base class are present, and it queues
 * map-ready callbacks until then. a_2 hands the delegate fresh Bundles, calling internal.d.a
 * before and after each state-carrying call, and turns RemoteException into
 * RuntimeRemoteException. Map options travel under the "MapOptions" key, either from fragment
 * arguments or from layout attributes at inflation.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

public class d extends Fragment {
    /**
     * The helper gets this fragment so the a_2 wrapper can later read getArguments() for the
     * "MapOptions" entry.
     */
    private final b_2 a = new b_2(this);

    public d() {
    }

    public static d a() {
        return new d();
    }

    /**
     * Options are stored as a fragment argument under "MapOptions"; a_2.a(Bundle) later puts that
     * entry into the bundle given to the delegate's onCreate.
     */
    public static d a(GoogleMapOptions options) {
        d fragment = new d();
        Bundle args = new Bundle();
        args.putParcelable("MapOptions", options);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the helper's a() is null, as before i() has built the wrapper or after Play services
     * were unavailable, the ambient call is skipped without error.
     */
    public final void a(Bundle ambientDetails) {
        Preconditions.checkMainThread("onEnterAmbient must be called on the main thread.");
        b_2 mapLifecycleDelegate = this.a;
        if (mapLifecycleDelegate.a() != null) {
            mapLifecycleDelegate.a().c(ambientDetails);
        }
    }

    /**
     * A callback given before the delegate exists is queued in the helper and handed over once i()
     * creates the wrapper.
     */
    public void a(f callback) {
        Preconditions.checkMainThread("getMapAsync must be called on the main thread.");
        this.a.a(callback);
    }

    public final void b() {
        Preconditions.checkMainThread("onExitAmbient must be called on the main thread.");
        b_2 mapLifecycleDelegate = this.a;
        if (mapLifecycleDelegate.a() != null) {
            mapLifecycleDelegate.a().h();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setting this class's loader lets Parcelables in the saved state, such as
        // GoogleMapOptions, be unmarshalled.
        if (savedInstanceState != null) {
            savedInstanceState.setClassLoader(d.class.getClassLoader());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Supplying the activity can trigger delegate creation in i() when the creator is already
        // set.
        this.a.a(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.a.a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // A clickable view consumes touch events, so taps on the map don't reach views behind it.
        View view = this.a.a(layoutInflater, viewGroup, savedInstanceState);
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroy() {
        this.a.g();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        this.a.f();
        super.onDestroyView();
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // StrictMode is relaxed with permitAll while inflating and creating the delegate, and the
        // finally block restores the caller's policy even if any step throws.
        StrictMode.ThreadPolicy defaultPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(defaultPolicy).permitAll().build());
        try {
            super.onInflate(activity, attrs, savedInstanceState);
            this.a.a(activity);
            // Layout attributes are parsed into GoogleMapOptions and passed in a separate bundle
            // under "MapOptions", which a_2.a(Activity, Bundle, Bundle) reads back.
            GoogleMapOptions options = GoogleMapOptions.a(activity, attrs);
            Bundle optionsBundle = new Bundle();
            optionsBundle.putParcelable("MapOptions", options);
            this.a.a(activity, optionsBundle, savedInstanceState);
        } finally {
            StrictMode.setThreadPolicy(defaultPolicy);
        }
    }

    @Override
    public void onLowMemory() {
        this.a.h();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        this.a.d();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.a.c();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The loader is set before super and the helper both write into the same bundle, so
        // anything written there can be read back on restore.
        if (outState != null) {
            outState.setClassLoader(d.class.getClassLoader());
        }
        super.onSaveInstanceState(outState);
        this.a.b(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.a.b();
    }

    @Override
    public void onStop() {
        this.a.e();
        super.onStop();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Field b holds the creator received from the base class, c the activity, d the callbacks
     * waiting for the delegate, and a the owning fragment.
     */
    static final class b_2 extends com.google.android.gms.dynamic.a_2<a_2> {
        private com.google.android.gms.dynamic.c<a_2> b;
        private Activity c;
        private final List<f> d = new ArrayList<>();
        private final Fragment a;

        b_2(Fragment fragment) {
            this.a = fragment;
        }

        private final void a(Activity activity) {
            this.c = activity;
            i();
        }

        // Creates the map delegate once both the activity and the creator are available.
        private final void i() {
            // The three conditions make creation run at most once, after both inputs exist,
            // whichever of a(Activity) or a(creator) arrives last.
            if (this.c != null && this.b != null && a() == null) {
                try {
                    // Installs the static camera-update and model factories first; the status code
                    // it returns is ignored here.
                    e.a(this.c);
                    IMapFragmentDelegate delegate = com.google.android.gms.maps.internal.e.a(this.c)
                            .zzc(ObjectWrapper.wrap(this.c));
                    // A null delegate leaves the queue intact, so pending callbacks wait for a
                    // later attempt.
                    if (delegate != null) {
                        this.b.a(new a_2(this.a, delegate));
                        // Queued callbacks are handed over in registration order, then cleared so
                        // this path never delivers one twice.
                        for (f callback : this.d) {
                            a().a(callback);
                        }
                        this.d.clear();
                    }
                } catch (RemoteException remoteException) {
                    throw new RuntimeRemoteException(remoteException);
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Play services unavailable: the map is simply not created.
                }
            }
        }

        @Override
        protected final void a(com.google.android.gms.dynamic.c<a_2> creator) {
            this.b = creator;
            i();
        }

        /**
         * Goes straight to the wrapper when it exists, otherwise queues; a callback added twice is
         * kept twice and passed on twice.
         */
        public final void a(f callback) {
            if (a() != null) {
                a().a(callback);
            } else {
                this.d.add(callback);
            }
        }
    }

    /**
     * Bridges lifecycle calls to the remote IMapFragmentDelegate; both constructor arguments are
     * checked for null, so a half-built wrapper can't exist.
     */
    static final class a_2 implements com.google.android.gms.maps.internal.a_2 {
        private final IMapFragmentDelegate b;
        private final Fragment a;

        public a_2(Fragment fragment, IMapFragmentDelegate iMapFragmentDelegate) {
            this.b = Preconditions.checkNotNull(iMapFragmentDelegate);
            this.a = Preconditions.checkNotNull(fragment);
        }

        @Override
        public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            try {
                // The delegate receives a fresh Bundle, with internal.d.a called on
                // savedInstanceState and that bundle before the remote call and with the arguments
                // reversed after it.
                Bundle bundle = new Bundle();
                com.google.android.gms.maps.internal.d.a(savedInstanceState, bundle);
                IObjectWrapper onCreateView = this.b.onCreateView(ObjectWrapper.wrap(inflater), ObjectWrapper.wrap(container), bundle);
                com.google.android.gms.maps.internal.d.a(bundle, savedInstanceState);
                // The delegate's view comes back wrapped and is unwrapped and cast to View.
                return (View) ObjectWrapper.unwrap(onCreateView);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void a() {
            try {
                this.b.onStart();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void a(Activity activity, Bundle bundle, Bundle bundle2) {
            // getParcelable returns null when the key is absent, so missing options reach
            // onInflate as null instead of throwing.
            GoogleMapOptions googleMapOptions = (GoogleMapOptions) bundle.getParcelable("MapOptions");
            try {
                Bundle bundle3 = new Bundle();
                com.google.android.gms.maps.internal.d.a(bundle2, bundle3);
                this.b.onInflate(ObjectWrapper.wrap(activity), googleMapOptions, bundle3);
                com.google.android.gms.maps.internal.d.a(bundle3, bundle2);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void a(Bundle bundle) {
            try {
                Bundle bundle2 = new Bundle();
                com.google.android.gms.maps.internal.d.a(bundle, bundle2);
                Bundle arguments = this.a.getArguments();
                // Only when the fragment was created with arguments holding "MapOptions" is that
                // entry added, through internal.d.a, to the bundle given to onCreate.
                if (arguments != null && arguments.containsKey("MapOptions")) {
                    com.google.android.gms.maps.internal.d.a(bundle2, "MapOptions", arguments.getParcelable("MapOptions"));
                }
                this.b.onCreate(bundle2);
                com.google.android.gms.maps.internal.d.a(bundle2, bundle);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void a(f callback) {
            try {
                // The callback is wrapped in zzab together with this wrapper before being handed
                // to the delegate's getMapAsync.
                this.b.getMapAsync(new zzab(this, callback));
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void b() {
            try {
                this.b.onResume();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void b(Bundle bundle) {
            try {
                Bundle bundle2 = new Bundle();
                com.google.android.gms.maps.internal.d.a(bundle, bundle2);
                this.b.onSaveInstanceState(bundle2);
                com.google.android.gms.maps.internal.d.a(bundle2, bundle);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void c() {
            try {
                this.b.onPause();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        public final void c(Bundle bundle) {
            try {
                Bundle bundle2 = new Bundle();
                com.google.android.gms.maps.internal.d.a(bundle, bundle2);
                this.b.onEnterAmbient(bundle2);
                com.google.android.gms.maps.internal.d.a(bundle2, bundle);
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void d() {
            try {
                this.b.onStop();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void e() {
            try {
                this.b.onDestroyView();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void f() {
            try {
                this.b.onDestroy();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        @Override
        public final void g() {
            try {
                this.b.onLowMemory();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }

        /**
         * Reached only from the fragment's b(), which first checks that this wrapper exists.
         */
        public final void h() {
            try {
                this.b.onExitAmbient();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
        }
    }
}
