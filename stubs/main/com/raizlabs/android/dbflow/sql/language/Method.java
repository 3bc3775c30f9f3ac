// Stand-in for DBFlow's Method: cast(column).as(type) gives CAST(column AS type), e.g. to order
// text ids as numbers.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method {
    public static Cast cast(IProperty property) {
        return new Cast(property);
    }

    public static class Cast {
        private final IProperty property;

        Cast(IProperty property) {
            this.property = property;
        }

        public IProperty as(final SQLiteType type) {
            return new IProperty() {
                @Override
                public String getQuery() {
                    return "CAST(" + property.getQuery() + " AS " + type.name() + ")";
                }
            };
        }
    }
}
