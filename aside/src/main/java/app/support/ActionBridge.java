// Library internals moved out of src/main/java/app/support/ActionBridge.java: nothing in the app constructs or calls them. Not built.
import holders.PagerHolder;
import holders.SessionPair;

import auth.AuthConfig;

import compat.CompatHolder;

import clip.ClipBuilders;

import records.ParcelableRecord;

import values.BlobValue;
import values.DocumentRefValue;
import values.DoubleArrayValue;
import values.GeoPointValue;
import remote.RemoteBinderProxy;
import remote.RemoteHolder;

import config.ConfigEntry;
import config.ConfigKey;
import config.ConfigNode;
import config.ConfigSnapshot;
import config.ConfigSource;

import visibility.VisibilityController;

import session.SessionRequest;

import content.ContentBuilderCompat;
import content.ContentInfoWrapper;
import content.ContentSource;

import binder.BinderProxy;
import binder.ParcelWriter;

import pages.FragmentSpec;
import pages.Listener;
import pages.PagerSink;

import loader.AssetFetcher;
import loader.DelayTimer;
import loader.FetcherFactory;
import loader.LoadRequest;
import loader.Loader;
import loader.LoaderFactory;

import json.JsonSettings;
import json.JsonWriter;

import time.Timestamp2;

import app.analytics.AnalyticsListener;

import app.concurrent.IteratorAdapter;
import shared.ProductItem;
import results.ResultTracker;
import checks.Logger;
import checks.NullChecks;
import checks.Preconditions;
import checks.ValueReader;
import providers.SessionSource;
import calls.RemoteInvocation;
import sets.ValueSet;
import com.google.android.gms.internal.measurement.X;
import com.google.android.gms.internal.measurement.i0_2;
import com.google.android.gms.internal.measurement.l0_2;
import com.google.android.gms.internal.play_billing.r_2;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.protobuf.ByteString;
import com.google.protobuf.Timestamp;

import errors.ErrorSink;

import proto.ArrayValue;
import firestore.watch.ProtoValue;

import store.model.DatabaseId;
import model.ParsedResourceName;
import store.model.ResourceNames;
import store.model.ResourcePath;
import model.ValueTypes;

import constants.Strings;
import matching.TypeMatcher;
import java.io.IOException;
import java.io.StringWriter;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import android.content.ClipData;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Pair;
import android.view.ContentInfo;
import android.view.View;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.i_2;

    /**
     * Because instance is volatile, a reference written to it by one thread is seen by other
     * threads without a lock.
     */
    public static volatile ActionBridge instance;

    @Override
    public Object buildRequest() {
        // delegate must be a SessionPair, and each call builds a new SessionRequest from its auth
        // and errorSink.
        return new SessionRequest((AuthConfig) ((SessionPair) delegate).auth, (ErrorSink) ((SessionPair) delegate).errorSink);
    }

    @Override
    public ContentInfoWrapper buildContent() {
        // delegate must be a ContentInfo.Builder, and its built result is wrapped first in
        // CompatHolder and then in ContentInfoWrapper.
        return new ContentInfoWrapper(new CompatHolder(ClipBuilders.build((ContentInfo.Builder) delegate)));
    }

    public HashMap convertMap(Map map) {
        HashMap hashMap = new HashMap();
        // Keys must be Strings and values ProtoValues, or the casts throw. Every value goes
        // through convertValue, so nested maps and arrays are converted recursively, and the
        // HashMap keeps no key order.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            hashMap.put((String) entry.getKey(), convertValue((ProtoValue) entry.getValue()));
        }
        return hashMap;
    }

    @Override
    public void applyExtras(Bundle extras) {
        ClipBuilders.setExtras((ContentInfo.Builder) delegate, extras);
    }

    public Object convertValue(ProtoValue value) {
        // typeOf turns the value into an ordinal that picks the branch, and an ordinal with no
        // case ends in the throwing default.
        int ordinal = ValueTypes.typeOf(value);
        switch (ordinal) {
            case 0:
                return null;
            case 7:
                return value.booleanValue();
            case 3:
            case 4:
                // Ordinals 3 and 4 share a branch: an integer value becomes a Long and any other
                // value a Double, so integer 5 gives 5L and 2.5 gives 2.5.
                return value.hasIntegerValue() ? (Object) Long.valueOf(value.integerValue()) : Double.valueOf(value.doubleValue());
            case 2:
                return value.stringValue();
            case 5:
                Timestamp timestamp = value.timestampValue();
                long seconds = timestamp.getSeconds();
                int nanos = timestamp.getNanos();
                // Timestamp2 takes nanos before seconds, the reverse of the order they are read
                // in.
                return new Timestamp2(nanos, seconds);
            case 17:
                return convertMap(value.mapValue().fields());
            case 6:
                // The branch depends on TypeMatcher.match(Strings.TYPE_KEY), not on the value
                // itself. A result of 1 reads a timestamp, 2 reads a nested value, and any other
                // result gives null.
                int encoding = TypeMatcher.match(Strings.TYPE_KEY);
                switch (encoding) {
                    case 1:
                        Timestamp localWriteTime = ValueReader.readTimestamp(value);
                        long writeSeconds = localWriteTime.getSeconds();
                        int writeNanos = localWriteTime.getNanos();
                        return new Timestamp2(writeNanos, writeSeconds);
                    case 2:
                        ProtoValue nested = ValueReader.readNestedValue(value);
                        // A missing nested value yields null instead of recursing, and a present
                        // one goes through convertValue again.
                        return nested != null ? convertValue(nested) : null;
                    default:
                        return null;
                }
            case 8:
                ByteString bytes = value.bytesValue();
                Preconditions.checkNotNull(bytes, "Provided ByteString must not be null.");
                return new BlobValue(bytes);
            case 10:
                ParsedResourceName referenceValue = ResourceNames.parse(value.referenceValue());
                // A valid name needs more than three segments, with "projects" first and
                // "databases" third. For example, projects/p1/databases/db1/documents/c/d gives
                // project p1 and database db1.
                boolean isValidName = referenceValue.segments.size() > 3 && referenceValue.segmentAt(0).equals("projects") && referenceValue.segmentAt(2).equals("databases");
                NullChecks.checkArgument(isValidName, "Tried to parse an invalid resource name: %s", referenceValue);
                String projectId = referenceValue.segmentAt(1);
                String databaseName = referenceValue.segmentAt(3);
                DatabaseId databaseId = new DatabaseId(projectId, databaseName);
                ResourcePath fromPath = ResourcePath.fromPath(value.referenceValue());
                FirebaseFirestore firestore = (FirebaseFirestore) this.delegate;
                DatabaseId databaseId2 = firestore.c;
                // A reference into another database is only logged at level 2, and it is then
                // returned bound to this firestore like any other reference.
                if (!databaseId.equals(databaseId2)) {
                    Object[] objArr = new Object[5];
                    objArr[0] = fromPath.segments;
                    objArr[1] = projectId;
                    objArr[2] = databaseName;
                    objArr[3] = databaseId2.projectId;
                    objArr[4] = databaseId2.databaseName;
                    Logger.log(2, "DocumentSnapshot", "Document %s contains a document reference within a different database (%s/%s) which is not supported. It will be treated as a reference in the current database (%s/%s) instead.", objArr);
                }
                return new DocumentRefValue(fromPath, firestore);
            case 13:
                return new GeoPointValue(value.geoPointValue().latitude(), value.geoPointValue().longitude());
            case 15:
                ArrayValue arrayValue = value.arrayValue();
                // The list is presized to the value count and filled in source order, with each
                // element converted recursively.
                List arrayList = new ArrayList(arrayValue.valuesCount());
                Iterator iterator = arrayValue.valuesList().iterator();
                while (iterator.hasNext()) arrayList.add(convertValue((ProtoValue) iterator.next()));
                return arrayList;
            case 16:
                // Ordinal 16 requires a map whose "value" field holds an array, so [1.0, 2.0] in
                // that field becomes a double array of length 2.
                List valuesList = ((ProtoValue) value.mapValue().fields().get("value")).arrayValue().valuesList();
                double[] dArr = new double[valuesList.size()];
                for (int i = 0; i < valuesList.size(); i++) {
                    dArr[i] = ((ProtoValue) valuesList.get(i)).doubleValue();
                }
                return new DoubleArrayValue(dArr);
            default:
                // fail() always throws
                NullChecks.fail("Unknown value type: ".concat(androidx.datastore.preferences.protobuf.n_2.C(value.valueTypeCase())));
                // This throw ends the branch, so the method needs no return after the switch.
                throw null;
        }
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        ClipBuilders.setLinkUri((ContentInfo.Builder) delegate, linkUri);
    }

    @Override
    public Loader createFetcher(LoadRequest request) {
        // delegate must be an AssetManager, and each call makes a new AssetFetcher with 0 and this
        // bridge as its other arguments.
        return new AssetFetcher((AssetManager) delegate, 0, this);
    }

    @Override
    public boolean onPreviousClick(View view) {
        // The target is one below the view's current item, so item 3 moves to 2 and item 0 asks
        // for -1.
        int currentItem = ((ViewPager2) view).getCurrentItem() - 1;
        PagerHolder pagerHolder = (PagerHolder) delegate;
        ViewPager2 viewPager2 = (ViewPager2) pagerHolder.pager;
        // The move goes through the pager held in PagerHolder, not the view passed in, and b runs
        // only while C_3 is set. The click counts as handled either way.
        if (viewPager2.C_3) viewPager2.b(currentItem);
        return true;
    }

    public FragmentSpec getItem(int position) {
        return null;
    }

    @Override
    public void setFlags(int flags) {
        ClipBuilders.setFlags((ContentInfo.Builder) delegate, flags);
    }

    public String toJson(Object src) {
        StringWriter writer = new StringWriter();
        try {
            JsonSettings jsonSettings = (JsonSettings) delegate;
            // delegate must be JsonSettings, and its indent, colon, nulls and lenient settings
            // configure a fresh writer on every call.
            JsonWriter jsonWriter = new JsonWriter(writer, jsonSettings.indent, jsonSettings.colon, jsonSettings.nulls, jsonSettings.lenient);
            jsonWriter.write(src);
            jsonWriter.finish();
            // finish runs before the flush, so all written output reaches the StringWriter before
            // it is read.
            jsonWriter.out.flush();
        } catch (IOException ignored) {
        }
        // An IOException is ignored, so the text written up to that point is returned, and that
        // text can be an empty string.
        return writer.toString();
    }

    public FragmentSpec getPage(int position) {
        return null;
    }

    @Override
    public void sendTransaction(Object key, Object tx) {
        try {
            ResultTracker tracker = (ResultTracker) tx;
            // key must be a RemoteHolder whose service is a RemoteBinderProxy, and delegate must
            // be the ParcelableRecord that is sent.
            BinderProxy proxy = (RemoteBinderProxy) ((RemoteHolder) key).getService();
            Parcel parcel = Parcel.obtain();
            // The interface token goes in first, so the receiver can match the descriptor before
            // it reads the record.
            parcel.writeInterfaceToken(proxy.descriptor);
            ParcelWriter.write(parcel, (ParcelableRecord) delegate);
            try {
                // Code 1 with the one-way flag sends without a reply parcel, and the finally block
                // recycles the parcel even when transact throws.
                proxy.remote.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            // The result is set only after transact returns, so any throw skips it and reaches the
            // catch.
            tracker.setResult(null);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the same throwable, so RemoteException and other checked errors
            // reach the caller unwrapped even though this method declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public DataFetcher createDataFetcher(AssetManager assets, String path) {
        return new i_2(assets, path, 1);
    }

    public ValueSet resolveEntry(int i) {
        ConfigSnapshot currentSnapshot = ((ConfigSource) delegate).snapshot();
        // An entry that exists and is resolved returns at once as the empty set plus its segment,
        // and idMap is never consulted.
        ConfigEntry entry = (ConfigEntry) currentSnapshot.entries.get(i);
        if (entry != null && entry.resolved) {
            return ResourcePath.EMPTY.add(entry.segment);
        }
        ValueSet emptySet = ResourcePath.EMPTY;
        HashMap hashMap = currentSnapshot.idMap;
        if (!hashMap.containsKey(i)) return emptySet;
        Iterator<ConfigKey> it = ((List) hashMap.get(i)).iterator();
        while (it.hasNext()) {
            ConfigKey key = it.next();
            HashMap hashMap2 = currentSnapshot.nodeMap;
            // Keys without a node in nodeMap are skipped and add nothing.
            if (!hashMap2.containsKey(key)) continue;
            ValueSet valueSet = ((ConfigNode) hashMap2.get(key)).index.values;
            // merge the smaller set into the larger one
            if (emptySet.items.size() >= valueSet.items.size()) {
                // After the swap, emptySet names the smaller set and valueSet the larger, so sizes
                // 2 and 5 mean two adds into the five-item set.
                ValueSet temp = emptySet;
                emptySet = valueSet;
                valueSet = temp;
            }
            Iterator it_inner = emptySet.iterator();
            while (((Iterator) ((IteratorAdapter) it_inner).source).hasNext()) valueSet = valueSet.add(it_inner.next());
            emptySet = valueSet;
        }
        return emptySet;
    }

    public void hideView(View view) {
        // 8 is View.GONE. A view without a parent keeps its visibility, but apply(0) runs in both
        // cases.
        if (view.getParent() != null) view.setVisibility(8);
        ((VisibilityController) delegate).apply(0);
    }

    public boolean onExtraCommand(int command, int hex, Bundle extras) {
        return false;
    }

    public void registerEventListener(AnalyticsListener eventListener) {
        l0_2 dispatcher = (l0_2) delegate;
        // delegate must be the l0_2 dispatcher whose c list holds listener pairs, and that list
        // itself is the lock for the duplicate check and the add.
        ArrayList listeners = dispatcher.c;
        i0_2 listenerProxy;
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                // Duplicates are found by equals on the first element of each pair, and a
                // duplicate only logs a warning and returns.
                if (eventListener.equals(((Pair) listeners.get(i)).first)) {
                    Log.w("FA", "OnEventListener already registered.");
                    return;
                }
            }
            listenerProxy = new i0_2(eventListener);
            listeners.add(new Pair(eventListener, listenerProxy));
        }
        if (dispatcher.f != null) {
            try {
                // When f is set, the proxy is registered directly, and a successful call returns
                // without the fallback.
                dispatcher.f.registerOnMeasurementEventListener(listenerProxy);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                Log.w("FA", "Failed to register event listener on calling thread. Trying again on the dynamite thread.");
            }
        }
        // Reached when f is null or the direct call threw one of the listed exceptions, and the
        // same proxy stored in the pair is handed to X through dispatcher.a.
        dispatcher.a(new X(dispatcher, listenerProxy));
    }

    public void setProductList(ArrayList list) {
        if (list.isEmpty()) throw new IllegalArgumentException("Product list cannot be empty.");
        HashSet productTypes = new HashSet<>();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ProductItem product = (ProductItem) it.next();
            // play_pass_subs entries stay out of the type set, so they can mix with one other
            // type. subs plus play_pass_subs passes, while subs plus inapp throws.
            if (!"play_pass_subs".equals(product.productType)) productTypes.add(product.productType);
        }
        if (productTypes.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        // delegate is replaced only after both checks pass, so a rejected list leaves the previous
        // delegate in place.
        delegate = r_2.p(list);
    }

    // The kind selects which delegate this bridge wraps.
    public ActionBridge(int kind) {
        // Any kind other than 20 and 23, including 0 or a negative value, gets an empty HashSet.
        switch (kind) {
            case 20:
                this.delegate = new Listener(this);
                return;
            case 23:
                this.delegate = new DelayTimer(500L);
                return;
            default:
                this.delegate = new HashSet<>();
                return;
        }
    }

    public ActionBridge(ClipData clip, int flags) { this.delegate = ClipBuilders.create(clip, flags); }

    public ActionBridge(View view) {
        // API 30 and up build a ContentBuilderCompat and also store the view in its view field,
        // while older versions wrap the view in CompatHolder. Both pass 17 with the view.
        if (Build.VERSION.SDK_INT >= 30) {
            ContentBuilderCompat builder = new ContentBuilderCompat(17, view);
            builder.view = view;
            this.delegate = builder;
        } else {
            this.delegate = new CompatHolder(17, view);
        }
    }

    /**
     * The list must also be an AbstractCollection, or the cast throws.
     */
    public ActionBridge(List list) { this.delegate = (AbstractCollection) list; }


    public ActionBridge() {}

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable propagates. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
