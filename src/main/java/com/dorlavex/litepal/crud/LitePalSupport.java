package com.dorlavex.litepal.crud;

import com.dorlavex.litepal.tablemanager.Connector;

/**
 * Base of the stored models: save() inserts the object (or updates its row when it was saved or
 * loaded before) and update(id) writes its fields into the row with that id.
 */
public class LitePalSupport {
    /**
     * The row this object was saved to or loaded from; 0 while it has none. Transient, so Gson
     * leaves it out of the models' JSON.
     */
    protected transient long baseObjId;

    public boolean save() {
        // If the update matched no row (for example, the row was deleted), the object is inserted
        // again under a new id.
        if (baseObjId > 0 && update(baseObjId) > 0) {
            return true;
        }
        long id = Connector.insert(this);
        // SQLiteDatabase.insert returns -1 on failure, and the object then keeps the id it had.
        if (id == -1) {
            return false;
        }
        // Recording the id makes the next save() an update rather than a second insert.
        Connector.assignId(this, id);
        return true;
    }

    /**
     * Returns the number of rows changed: 1, or 0 when no row has that id.
     */
    public int update(long id) {
        return Connector.update(this, id);
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    public void setBaseObjId(long baseObjId) {
        this.baseObjId = baseObjId;
    }
}
