/*
 * Hibernate custom type that maps a Java collection to one text column holding separator-delimited
 * values. setParameterValues must run first: it picks the separator, the collection class to
 * instantiate and the element class that each token is converted to. Writing wraps the joined
 * values in leading and trailing separators. Reading splits on the separator, drops empty tokens
 * and converts the rest. Copies made for caching and merging are shallow: a fresh collection of
 * the configured class holding the same elements.
 */
package com.zalsatia.framework.rest.eneity.usertype;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.StrUtil;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.TextType;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectionToStringUserType implements UserType, ParameterizedType, Serializable {

    private static final Logger log = LoggerFactory.getLogger(CollectionToStringUserType.class);

    /**
     * Delimiter used both when joining on write and when splitting on read.
     */
    private String separator;
    /**
     * Element class that each stored token is converted to on read.
     */
    private Class<?> valueType;
    /**
     * Concrete collection class instantiated by newCollection; it needs a no-arg constructor.
     */
    private Class<?> type;

    @Override
    public void setParameterValues(Properties parameters) {
        // An absent or empty "separator" parameter falls back to a comma.
        String separator = (String) parameters.get("separator");
        if(StrUtil.isNotEmpty(separator)){
            this.separator = separator;
        }else{
            this.separator = ",";
        }
        String type = (String) parameters.get("type");
        if(StrUtil.isNotEmpty(type)){
            try {
                // An unknown class name fails at configuration time as a HibernateException.
                this.type = Class.forName(type);
            } catch (ClassNotFoundException e) {
                throw new HibernateException(e);
            }
        }else{
            // Defaults to ArrayList, so both the order and any duplicates survive a round trip.
            this.type = ArrayList.class;
        }
        String valueType = (String) parameters.get("valueType");
        if(StrUtil.isNotEmpty(valueType)){
            try {
                this.valueType = Class.forName(valueType);
            } catch (ClassNotFoundException e) {
                throw new HibernateException(e);
            }
        }else{
            this.valueType = String.class;
        }
    }

    @Override
    public int[] sqlTypes() {
        return new int[]{TextType.INSTANCE.sqlType()};
    }

    @Override
    public Class<?> returnedClass() {
        return type;
    }

    @Override
    public boolean equals(Object o, Object o1) throws HibernateException {
        if (o == o1) return true;
        if (o == null || o1 == null) return false;
        return o.equals(o1);
    }

    @Override
    public int hashCode(Object o) throws HibernateException {
        return o.hashCode();
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names,
                              SharedSessionContractImplementor session, Object o)
            throws HibernateException, SQLException {
        final String columnName = names[0];
        String valueStr = rs.getString(columnName);
        log.debug("Result set column {} value is {}", columnName,valueStr);
        // A null or empty column yields an empty collection, never null.
        Collection result = newCollection();
        if (StrUtil.isEmpty(valueStr)) {
            return result;
        }else{
            // The leading and trailing separators written by nullSafeSet can yield empty tokens;
            // the check below skips them, so ",a,b," reads back as [a, b].
            String[] values = StrUtil.split(valueStr,this.separator);
            for (String value:values){
                if (StrUtil.isNotEmpty(value)){
                    // Hutool Convert turns each token into valueType, e.g. "7" into Integer 7 when
                    // valueType is Integer.
                    result.add(Convert.convert(this.valueType,value));
                }
            }
        }
        return result;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index,
                            SharedSessionContractImplementor session)
            throws HibernateException, SQLException {
        // A null or empty collection is stored as SQL null. Otherwise [a, b] with "," becomes
        // ",a,b,", so every value is bounded by separators on both sides.
        final String valueStr = CollectionUtil.isEmpty((Collection)value)?null:(this.separator+StrUtil.join(separator,value)+this.separator);
        st.setString(index, valueStr);
    }

    @Override
    public Object deepCopy(Object o) throws HibernateException {
        if (o == null) {
            return null;
        }
        // Shallow copy: the container is new, but the elements are shared.
        Collection copyCollection = newCollection();
        copyCollection.addAll((Collection)o);
        return copyCollection;
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {

        // The cast relies on the configured collection class being Serializable, as ArrayList is.
        return (Serializable) this.deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {

        return this.deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {

        // Returns a copy of original and leaves target untouched.
        return this.deepCopy(original);
    }

    private Collection<?> newCollection() {
        // Class.newInstance needs an accessible no-arg constructor; any failure surfaces as a
        // HibernateException.
        try {
            return (Collection<?>) this.type.newInstance();
        } catch (Exception e) {
            throw new HibernateException(e);
        }
    }
}
