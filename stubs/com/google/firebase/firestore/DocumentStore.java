// Stand-in part (Firebase Firestore): the in-process document store behind the stand-in, replacing Firestore's backend and cache; seeded from the JSON file named by -Dfirestore.seed.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Documents live in one map from document path ("users/abc") to fields. Values are stored in
 * Firestore's own shapes: Long for whole numbers, Double for the others, String, Boolean, Map,
 * List. The seed file holds {"collection path": {"document id": {fields}}}.
 */
final class DocumentStore {
    static final String SEED_PROPERTY = "firestore.seed";

    private static DocumentStore instance;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    static synchronized DocumentStore get() {
        if (instance == null) {
            instance = new DocumentStore();
            instance.loadSeed();
        }
        return instance;
    }

    /** Drops every document and listener and loads the seed file again. */
    synchronized void reset() {
        documents.clear();
        for (Registration registration : registrations) {
            registration.active = false;
        }
        registrations.clear();
        loadSeed();
    }

    private void loadSeed() {
        String seed = System.getProperty(SEED_PROPERTY);
        if (seed == null || seed.isEmpty()) {
            return;
        }
        Object root;
        try (Reader reader = Files.newBufferedReader(new File(seed).toPath(), StandardCharsets.UTF_8)) {
            root = fromJson(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the Firestore seed " + seed, e);
        }
        if (!(root instanceof Map)) {
            throw new IllegalStateException("The Firestore seed must be a JSON object: " + seed);
        }
        for (Map.Entry<String, Object> collection : ((Map<String, Object>) root).entrySet()) {
            String collectionPath = normalizePath(collection.getKey());
            if (segments(collectionPath) % 2 != 1 || !(collection.getValue() instanceof Map)) {
                throw new IllegalStateException("Seed key " + collection.getKey()
                        + " must be a collection path holding an object of documents");
            }
            for (Map.Entry<String, Object> document : ((Map<String, Object>) collection.getValue()).entrySet()) {
                if (!(document.getValue() instanceof Map)) {
                    throw new IllegalStateException("Seed document " + collectionPath + "/"
                            + document.getKey() + " must be an object of fields");
                }
                documents.put(collectionPath + "/" + document.getKey(), (Map<String, Object>) document.getValue());
            }
        }
    }

    private static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notWhole) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }

    // ---- paths

    static String normalizePath(String path) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append('/');
            }
            out.append(segment);
        }
        return out.toString();
    }

    static int segments(String normalizedPath) {
        return normalizedPath.isEmpty() ? 0 : normalizedPath.split("/").length;
    }

    // ---- reads

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = documents.get(path);
        return data == null ? null : (Map<String, Object>) deepCopy(data);
    }

    synchronized List<String> documentPathsIn(String collectionPath) {
        List<String> paths = new ArrayList<>();
        for (String path : documents.keySet()) {
            int slash = path.lastIndexOf('/');
            if (slash > 0 && path.substring(0, slash).equals(collectionPath)) {
                paths.add(path);
            }
        }
        paths.sort(null);
        return paths;
    }

    // ---- writes

    /** One pending write: a set (replace or merge), an update or a delete of one document. */
    static final class Write {
        static final int SET = 0;
        static final int MERGE = 1;
        static final int UPDATE = 2;
        static final int DELETE = 3;

        final String path;
        final int kind;
        /** Field path (dotted) to value for MERGE and UPDATE; the whole document for SET. */
        final Map<String, Object> data;

        Write(String path, int kind, Map<String, Object> data) {
            this.path = path;
            this.kind = kind;
            this.data = data;
        }
    }

    /**
     * Applies all writes or none: an update of a missing document fails the whole batch with
     * NOT_FOUND. Listeners of every changed document then get a new snapshot.
     */
    synchronized void commit(FirebaseFirestore firestore, List<Write> writes) throws FirebaseFirestoreException {
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (Write write : writes) {
            Map<String, Object> current = changed.containsKey(write.path)
                    ? changed.get(write.path) : read(write.path);
            Map<String, Object> next;
            switch (write.kind) {
                case Write.SET:
                    // A FieldValue.delete() sentinel inside a plain set is dropped quietly here;
                    // Firestore rejects it, allowing delete only in update() and in set() with
                    // merge.
                    next = mergeInto(new LinkedHashMap<>(), write.data);
                    break;
                case Write.MERGE:
                    next = mergeInto(current == null ? new LinkedHashMap<>() : current, write.data);
                    break;
                case Write.UPDATE:
                    if (current == null) {
                        throw new FirebaseFirestoreException("No document to update: " + write.path,
                                FirebaseFirestoreException.Code.NOT_FOUND);
                    }
                    next = current;
                    applyFieldPaths(next, write.data);
                    break;
                default:
                    next = null;
                    break;
            }
            changed.put(write.path, next);
        }
        for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
            if (entry.getValue() == null) {
                documents.remove(entry.getKey());
            } else {
                documents.put(entry.getKey(), entry.getValue());
            }
        }
        for (String path : changed.keySet()) {
            notifyListeners(firestore, path);
        }
    }

    /** Deep-merges data into target (map keys taken literally), resolving FieldValue sentinels. */
    private static Map<String, Object> mergeInto(Map<String, Object> target, Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            putResolved(target, entry.getKey(), entry.getValue(), true);
        }
        return target;
    }

    /** Update: keys are dotted field paths; a map value replaces the field as a whole. */
    private static void applyFieldPaths(Map<String, Object> document, Map<String, Object> fields) {
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            String[] parts = entry.getKey().split("\\.");
            Map<String, Object> parent = document;
            for (int i = 0; i < parts.length - 1; i++) {
                Object child = parent.get(parts[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    parent.put(parts[i], child);
                }
                parent = (Map<String, Object>) child;
            }
            putResolved(parent, parts[parts.length - 1], entry.getValue(), false);
        }
    }

    private static void putResolved(Map<String, Object> parent, String key, Object value, boolean mergeMaps) {
        if (value instanceof FieldValue) {
            FieldValue sentinel = (FieldValue) value;
            if (sentinel.isDelete()) {
                parent.remove(key);
            } else {
                parent.put(key, sentinel.applyTo(parent.get(key)));
            }
        } else if (value instanceof Map) {
            Object existing = parent.get(key);
            Map<String, Object> target = mergeMaps && existing instanceof Map
                    ? (Map<String, Object>) existing : new LinkedHashMap<>();
            parent.put(key, mergeInto(target, (Map<String, Object>) value));
        } else {
            parent.put(key, value);
        }
    }

    // ---- listeners

    static final class Registration implements ListenerRegistration {
        final String path;
        final Executor executor;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        Registration(String path, Executor executor, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.executor = executor;
            this.listener = listener;
        }

        @Override
        public void remove() {
            active = false;
            DocumentStore.get().registrations.remove(this);
        }
    }

    synchronized Registration listen(FirebaseFirestore firestore, String path, Executor executor,
                                     EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, executor, listener);
        registrations.add(registration);
        deliver(registration, new DocumentSnapshot(firestore, path, read(path)));
        return registration;
    }

    private void notifyListeners(FirebaseFirestore firestore, String path) {
        for (Registration registration : registrations) {
            if (registration.path.equals(path)) {
                deliver(registration, new DocumentSnapshot(firestore, path, read(path)));
            }
        }
    }

    private static void deliver(Registration registration, DocumentSnapshot snapshot) {
        registration.executor.execute(() -> {
            if (registration.active) {
                // The error argument is always null here, so errors never reach the listener;
                // Firestore can instead deliver a FirebaseFirestoreException with a null snapshot,
                // for example when access is denied.
                registration.listener.onEvent(snapshot, null);
            }
        });
    }

    // ---- value conversion (app objects <-> stored values)

    static Object deepCopy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                copy.put((String) entry.getKey(), deepCopy(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) {
                copy.add(deepCopy(item));
            }
            return copy;
        }
        return value;
    }

    /** Converts a value the app writes into its stored form (FieldValue sentinels kept as they are). */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof FieldValue || value instanceof java.util.Date
                || value instanceof DocumentReference || value instanceof byte[]) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            // A Character is stored as a one-letter String here, whereas Firestore's object mapper
            // rejects characters and asks for Strings.
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) entry.getKey(), toStored(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        // Any other array becomes a List here; Firestore's object mapper refuses to serialize
        // arrays and asks for Lists instead.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(toStored(Array.get(value, i)));
            }
            return list;
        }
        return beanToMap(value);
    }

    /** A custom object becomes a map of its public getters (getX / isX) and public fields. */
    static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method method : bean.getClass().getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            String name = method.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3 && method.getReturnType() != void.class) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = name.substring(2);
            }
            if (property == null) {
                continue;
            }
            try {
                map.put(decapitalize(property), toStored(method.invoke(bean)));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize " + bean.getClass().getName(), e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            try {
                map.put(field.getName(), toStored(field.get(bean)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not serialize " + bean.getClass().getName(), e);
            }
        }
        return map;
    }

    private static String decapitalize(String property) {
        // Only the first letter is lowered, so getURL gives the key uRL here, whereas Firestore
        // lowers the whole leading run of capitals and stores url; mapToBean likewise looks for
        // setUrl for a key url, where Firestore would match setURL.
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }

    /** Converts a stored value to the type the app asks for (toObject, get(field, Class)). */
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new RuntimeException("Cannot store null in a field of type " + type.getName());
            }
            return null;
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(value) && !(value instanceof Map && !Map.class.isAssignableFrom(type))) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (boxed == Long.class) return (T) Long.valueOf(number.longValue());
            // A Long outside the int range wraps silently here (3000000000 becomes -1294967296),
            // where Firestore's mapper throws because the value does not fit.
            if (boxed == Integer.class) return (T) Integer.valueOf(number.intValue());
            if (boxed == Double.class) return (T) Double.valueOf(number.doubleValue());
            if (boxed == Float.class) return (T) Float.valueOf(number.floatValue());
            if (boxed == Short.class) return (T) Short.valueOf(number.shortValue());
            if (boxed == Byte.class) return (T) Byte.valueOf(number.byteValue());
        }
        if (type.isEnum() && value instanceof String) {
            return (T) Enum.valueOf((Class<Enum>) type, (String) value);
        }
        if (value instanceof Map && !type.isPrimitive() && !type.isArray()
                && !Number.class.isAssignableFrom(boxed) && boxed != String.class && boxed != Boolean.class) {
            return mapToBean((Map<String, Object>) value, type);
        }
        throw new RuntimeException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getName());
    }

    /** A map becomes a new instance (no-argument constructor) filled through setters or public fields. */
    static <T> T mapToBean(Map<String, Object> map, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create " + type.getName(), e);
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String property = entry.getKey();
            String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
            Method setter = null;
            for (Method method : type.getMethods()) {
                if (method.getName().equals(setterName) && method.getParameterCount() == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    setter = method;
                    break;
                }
            }
            try {
                if (setter != null) {
                    // Only the raw parameter type is used, so a List<SomeBean> property receives a
                    // List of Maps here, whereas Firestore reads the generic element type and
                    // builds the beans.
                    setter.invoke(bean, convert(entry.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = type.getField(property);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(bean, convert(entry.getValue(), field.getType()));
                }
            } catch (NoSuchFieldException unknownProperty) {
                // Firestore ignores properties the class does not have.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set " + property + " on " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
