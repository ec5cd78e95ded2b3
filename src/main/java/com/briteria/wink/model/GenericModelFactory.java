package com.briteria.wink.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a model class to the factory of its DAO and caches the DAO it creates. Factories are kept
 * in registration order, which is the order their tables are created in.
 */
public class GenericModelFactory {

    private final Context appContext;
    private final Map<Class, ResourceModelFactory> factories = new LinkedHashMap<Class, ResourceModelFactory>();
    private final Map<Class, ModelDao> daos = new HashMap<Class, ModelDao>();

    public GenericModelFactory(Context context) {
        appContext = context.getApplicationContext();
    }

    public synchronized <K, E> ResourceModelFactory<K, E> register(Class<E> modelClass, ResourceModelFactory<K, E> factory) {
        daos.remove(modelClass);
        return factories.put(modelClass, factory);
    }

    public synchronized List<ResourceModelFactory> getFactories() {
        return new ArrayList<ResourceModelFactory>(factories.values());
    }

    public synchronized List<Class> getModelClasses() {
        return new ArrayList<Class>(factories.keySet());
    }

    /**
     * The DAO of this model class (or of its nearest registered supertype), created once; null
     * when no factory serves it.
     */
    public synchronized <K, E> ModelDao<K, E> getDao(Class<K> keyClass, Class<E> modelClass) {
        ModelDao dao = daos.get(modelClass);
        if (dao == null) {
            ResourceModelFactory factory = factories.get(modelClass);
            if (factory == null) {
                Class nearest = null;
                for (Map.Entry<Class, ResourceModelFactory> e : factories.entrySet()) {
                    if (e.getKey().isAssignableFrom(modelClass)
                            && (nearest == null || nearest.isAssignableFrom(e.getKey()))) {
                        nearest = e.getKey();
                        factory = e.getValue();
                    }
                }
            }
            if (factory == null) {
                return null;
            }
            dao = factory.createDao(appContext, this);
            daos.put(modelClass, dao);
        }
        return dao;
    }
}
