/*
 * Registry that maps a (model class, resource class) pair to a ResourceLoaderFactory and caches
 * the loader each factory creates. register and unregister change the factory table and empty the
 * whole loader cache, so the next getLoader builds fresh loaders from the current factories.
 * getLoader checks the cache first, then findFactory tries an exact model-class match and
 * otherwise the most specific registered supertype; misses are cached as NULL_LOADER so they are
 * not searched again. Every access to both maps happens while holding the instance lock.
 */
package com.briteria.wink.loader;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GenericLoaderFactory {

  /**
   * Sentinel cached for pairs with no factory; getLoader turns it into null, so its throwing
   * methods are not reached through this class. It is matched by identity, as equals is not
   * overridden.
   */
  private static final ResourceLoader NULL_LOADER = new ResourceLoader() {
    @Override
    public Object getModel(Object model) {
      throw new NoSuchMethodError("This should never be called!");
    }

    @Override
    public UrlFetcher getFetcher(Object model) {
      throw new NoSuchMethodError("This should never be called!");
    }

    @Override
    public File getFile(Object model, Object option) {
      throw new NoSuchMethodError("This should never be called!");
    }

    @Override
    public String toString() {
      return "NULL_RESOURCE_LOADER";
    }
  };

  /**
   * Registration table: model class to resource class to factory.
   */
  private final Map<Class, Map<Class, ResourceLoaderFactory>> factories = new HashMap<Class, Map<Class, ResourceLoaderFactory>>();
  /**
   * Loader cache of the same shape, filled lazily by getLoader and wiped on every register or
   * unregister.
   */
  private final Map<Class, Map<Class, ResourceLoader>> loaders = new HashMap<Class, Map<Class, ResourceLoader>>();

  private final Context appContext;

  public GenericLoaderFactory(Context context) {
    appContext = context.getApplicationContext();
  }

  public <T, Y> ResourceLoaderFactory<T, Y> register(Class<T> modelClass, Class<Y> resourceClass,
                                                         ResourceLoaderFactory<T, Y> factory) {
    ResourceLoaderFactory<T, Y> removed;
    synchronized (this) {
      // Clearing first means no loader built from a replaced factory, and no cached miss, outlives
      // the new registration.
      loaders.clear();

      Map<Class, ResourceLoaderFactory> resourceToFactories = factories.get(modelClass);
      if (resourceToFactories == null) {
        resourceToFactories = new HashMap<Class, ResourceLoaderFactory>();
        factories.put(modelClass, resourceToFactories);
      }

      // put returns the factory previously held for this exact pair, or null.
      removed = resourceToFactories.put(resourceClass, factory);

      // Example: if factory F serves both (A, X) and (B, X), replacing it at (A, X) returns null
      // because F is still registered for B.
      if (removed != null) {
        // A replaced factory that is still registered elsewhere is not reported as removed.
        for (Map<Class, ResourceLoaderFactory> map : factories.values()) {
          if (map.containsValue(removed)) {
            removed = null;
            break;
          }
        }
      }
    }

    return removed;
  }

  /**
   * Reads under the lock and checks the exact model class only, unlike getLoader, which also
   * matches supertypes.
   */
  public synchronized <T, Y> boolean hasFactory(Class<T> modelClass, Class<Y> resourceClass) {
    Map<Class, ResourceLoaderFactory> currentFactories = factories.get(modelClass);
    return currentFactories != null && currentFactories.containsKey(resourceClass);
  }

  public synchronized <T, Y> ResourceLoaderFactory<T, Y> unregister(Class<T> modelClass,
                                                                  Class<Y> resourceClass) {
    // The cache is cleared even when nothing was registered; an emptied inner map stays in place,
    // which hasFactory and findFactory treat like an absent one.
    loaders.clear();
    Map<Class, ResourceLoaderFactory> currentFactories = factories.get(modelClass);

    return currentFactories != null ? currentFactories.remove(resourceClass) : null;
  }

  // Returns null when no factory can create a loader for the given classes
  public synchronized <T, Y> ResourceLoader<T, Y> getLoader(Class<T> modelClass,
                                                                Class<Y> resourceClass) {
    // A cached entry is either a real loader or NULL_LOADER, and both skip the factory search.
    ResourceLoader result = getCachedLoader(modelClass, resourceClass);
    if (result != null) {
      if (NULL_LOADER.equals(result)) {
        return null;
      } else {
        return result;
      }
    }

    ResourceLoaderFactory factory = findFactory(modelClass, resourceClass);
    if (factory != null) {
      // createLoader receives this registry, so a factory can build nested loaders; the monitor
      // lock is reentrant, so a nested getLoader on the same thread does not block.
      result = factory.createLoader(appContext, this);
      cacheLoader(modelClass, resourceClass, result);
    } else {
      // We can't generate a model loader for the given arguments with the registered factories.
      cacheNullLoader(modelClass, resourceClass);
    }
    // On a miss result is still null from the cache lookup, so callers get null.
    return result;
  }

  private <T, Y> void cacheNullLoader(Class<T> modelClass, Class<Y> resourceClass) {
    cacheLoader(modelClass, resourceClass, NULL_LOADER);
  }

  private <T, Y> void cacheLoader(Class<T> modelClass, Class<Y> resourceClass,
                                     ResourceLoader<T, Y> loader) {
    Map<Class, ResourceLoader> resourceToLoader = loaders.get(modelClass);
    if (resourceToLoader == null) {
      resourceToLoader = new HashMap<Class, ResourceLoader>();
      loaders.put(modelClass, resourceToLoader);
    }

    resourceToLoader.put(resourceClass, loader);
  }

  private <T, Y> ResourceLoader<T, Y> getCachedLoader(Class<T> modelClass,
                                                          Class<Y> resourceClass) {
    Map<Class, ResourceLoader> resourceToLoader = loaders.get(modelClass);
    // The cast is unchecked; the entry was stored under this same pair by cacheLoader.
    return resourceToLoader != null ? (ResourceLoader<T, Y>) resourceToLoader.get(resourceClass) : null;
  }

  private <T, Y> ResourceLoaderFactory<T, Y> findFactory(Class<T> modelClass,
                                                             Class<Y> resourceClass) {
    ResourceLoaderFactory result = null;
    // The exact match is tried first, so a factory for the model's own class wins over any
    // supertype's.
    Map<Class, ResourceLoaderFactory> resourceToFactories = factories.get(modelClass);
    if (resourceToFactories != null) {
      result = resourceToFactories.get(resourceClass);
    }

    if (result == null) {
      // Example: with factories under Object and CharSequence and model String, CharSequence wins
      // in either iteration order, since Object.isAssignableFrom(CharSequence) lets it replace
      // Object but not the reverse. Between two unrelated matching supertypes, such as two
      // interfaces, HashMap order decides.
      Class<?> nearest = null;
      for (Class<?> registeredModelClass : factories.keySet()) {
        // This accounts for model subclasses, our map only works for exact classes. Uses
        // registeredModelClass to ensure that the key has the correct type at compile time.
        if (registeredModelClass.isAssignableFrom(modelClass)
            && (nearest == null || nearest.isAssignableFrom(registeredModelClass))) {
          // nearest moves only to a class that has a factory for resourceClass, so a closer
          // supertype without one does not block a farther one that has it.
          resourceToFactories = factories.get(registeredModelClass);
          ResourceLoaderFactory candidate =
              resourceToFactories != null ? resourceToFactories.get(resourceClass) : null;
          if (candidate != null) {
            result = candidate;
            nearest = registeredModelClass;
          }
        }
      }
    }

    return result;
  }
}
