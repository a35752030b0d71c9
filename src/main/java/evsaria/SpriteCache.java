/*
 * acquire returns the one Sprite stored for a path, building it with a count of 1 on first use or
 * counting up; release counts down and, at zero, removes and disposes it.
 */
package evsaria;

import java.util.Hashtable;

// Reference-counted cache of sprites keyed by image path
public class SpriteCache
{
    static Hashtable cache = new Hashtable();

    static final Sprite acquire(String path)
    {
        if (!cache.containsKey(path))
        {
            Sprite sprite = new Sprite(path);
            cache.put(path, sprite);
            return sprite;
        }
        ((Sprite)cache.get(path)).refCount++;
        return (Sprite)cache.get(path);
    }

    static final void release(Sprite sprite)
    {
        // Hashtable.contains checks values, so a sprite already removed is ignored and its count
        // is not lowered again.
        if (cache.contains(sprite))
        {
            sprite.refCount--;
            if (sprite.refCount == 0)
            {
                cache.remove(sprite.path);
                sprite.dispose();
            }
        }
    }
}
