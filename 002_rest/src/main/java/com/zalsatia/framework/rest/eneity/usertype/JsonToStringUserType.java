/*
 * Hibernate custom type that persists a value as text in one column through JsonUtils.
 * setParameterValues must run before use: it chooses the target class plus the element and key
 * classes, defaulting to a Map with String keys and values. Reads and deep copies share the same
 * three-way dispatch on the target class. Deep copies serialize the value and parse it back, so a
 * copy holds freshly parsed objects.
 */
package com.zalsatia.framework.rest.eneity.usertype;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ClassUtil;
import cn.hutool.core.util.StrUtil;

import com.zalsatia.framework.core.util.JsonUtils;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.TextType;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores a value as JSON text. It is read back as a map, a collection or a bean, depending on the
 * configured type.
 */
public class JsonToStringUserType implements UserType, ParameterizedType, Serializable {
    private static final Logger log = LoggerFactory.getLogger(JsonToStringUserType.class);

    /**
     * Declared class of the mapped attribute; it decides which parse branch runs.
     */
    private Class<?> type;
    /**
     * Element class for collections and value class for maps; defaults to String.
     */
    private Class<?> valueType;
    /**
     * Map key class; only the Map branch uses it.
     */
    private Class<?> keyType;

    @Override
    public int[] sqlTypes() {
        return new int[]{TextType.INSTANCE.sqlType()};
    }

    @Override
    public void setParameterValues(Properties parameters) {
        // A missing "type" parameter makes the column a Map.
        String type = (String) parameters.get("type");
        if(StrUtil.isNotEmpty(type)){
            try {
                // Class names resolve through Class.forName; an unknown name aborts configuration
                // with a HibernateException.
                this.type = Class.forName(type);
            } catch (ClassNotFoundException e) {
                throw new HibernateException(e);
            }
        }else{
            this.type = Map.class;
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
        String keyType = (String) parameters.get("keyType");
        if(StrUtil.isNotEmpty(keyType)){
            try {
                this.keyType = Class.forName(keyType);
            } catch (ClassNotFoundException e) {
                throw new HibernateException(e);
            }
        }else{
            this.keyType = String.class;
        }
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
                              SharedSessionContractImplementor session, Object o) throws HibernateException, SQLException {

        final String columnName = names[0];
        String valueStr = rs.getString(columnName);
        log.debug("Result set column {} value is {}", columnName,valueStr);
        // Unlike the collection type, an empty or null column reads back as null rather than as an
        // empty container.
        if (StrUtil.isEmpty(valueStr)) {
            return null;
        }else{
            // isAssignable(Map, type) holds for Map and any subtype, so a configured HashMap also
            // takes this branch.
            if(ClassUtil.isAssignable(Map.class,this.type)){
                return JsonUtils.toMap(valueStr,this.keyType,this.valueType);
            }else if(ClassUtil.isAssignable(Collection.class,this.type)){
                // Parses into a List of valueType first, then Hutool converts it into the
                // configured collection class, e.g. a Set.
                return  Convert.toCollection(this.type,this.valueType,JsonUtils.toList(valueStr,this.valueType));
            }else{
                // Any type that is neither a Map nor a Collection is bound as a bean.
                return  JsonUtils.toBean(valueStr,this.type);
            }
        }
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index,
                            SharedSessionContractImplementor session)
            throws HibernateException, SQLException {
        // Null is stored as SQL null; any other value, including an empty map, becomes JSON text.
        final String valueStr = value==null?null:JsonUtils.toString(value);
        st.setString(index, valueStr);
    }

    @Override
    public Object deepCopy(Object o) throws HibernateException {
        if (o == null) {
            return null;
        }
        // Copies by serializing to JSON and parsing back, so a value that cannot round-trip
        // through JSON cannot be copied either.
        String valueStr = JsonUtils.toString(o);
        if(ClassUtil.isAssignable(Map.class,this.type)){
            return JsonUtils.toMap(valueStr,this.keyType,this.valueType);
        }else if(ClassUtil.isAssignable(Collection.class,this.type)){
            return  Convert.toCollection(this.type,this.valueType,JsonUtils.toList(valueStr,this.valueType));
        }else{
            return  JsonUtils.toBean(valueStr,this.type);
        }
    }

    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The cached form is the copied object itself, cast to Serializable.
        return (Serializable) this.deepCopy(value);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return this.deepCopy(cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        // Ignores target and returns a freshly parsed copy of original.
        return this.deepCopy(original);
    }
}
