// Stand-in for DBFlow's BaseModel: a model that saves, deletes and checks itself through the
// ModelAdapter registered for its class. It has no fields, so Gson and data-class equality see
// only the model's own.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    /** Updates the row when it exists, else inserts it (an auto-increment id is written back). */
    public boolean save() {
        return getModelAdapter().save(this);
    }

    public boolean delete() {
        return getModelAdapter().delete(this);
    }

    public boolean exists() {
        return getModelAdapter().exists(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return FlowManager.getModelAdapter((Class<BaseModel>) getClass());
    }
}
