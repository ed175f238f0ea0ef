/*
 * Unit tests that drive two Hibernate user types against mocked JDBC objects, checking how values
 * are written as strings and read back. Type parameters are passed as Properties through
 * setParameterValues, and each read takes column c. The mocked ResultSet hands out queued strings
 * in call order, even across the several type instances in one test.
 */
package com.zalsatia.framework.rest.eneity.usertype;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.hibernate.usertype.ParameterizedType;
import org.junit.jupiter.api.Test;

class UserTypeTest {
    private final PreparedStatement statement = mock(PreparedStatement.class);
    private final ResultSet resultSet = mock(ResultSet.class);
    private static final String[] COLUMN = {"c"};

    /**
     * params are read as key/value pairs, so ("separator", "|") becomes one property; an odd count
     * would fail with an ArrayIndexOutOfBoundsException.
     */
    private static <T extends ParameterizedType> T configure(T type, String... params) {
        Properties properties = new Properties();
        for (int i = 0; i < params.length; i += 2) {
            properties.put(params[i], params[i + 1]);
        }
        type.setParameterValues(properties);
        return type;
    }

    @Test
    void collectionRoundTrip() throws SQLException {
        CollectionToStringUserType type = configure(new CollectionToStringUserType(), "separator", "|", "valueType", FieldType.INTEGER);
        type.nullSafeSet(statement, Arrays.asList(1, 2), 1, null);
        type.nullSafeSet(statement, Collections.emptyList(), 2, null);
        // A collection is written with the separator at both ends and between items, and an empty
        // collection is written as SQL null.
        verify(statement).setString(1, "|1|2|");
        verify(statement).setString(2, null);
        // The first read sees |1|2| and the second sees null, which comes back as an empty list
        // rather than null.
        when(resultSet.getString("c")).thenReturn("|1|2|", (String) null);
        assertEquals(Arrays.asList(1, 2), type.nullSafeGet(resultSet, COLUMN, null, null));
        assertEquals(Collections.emptyList(), type.nullSafeGet(resultSet, COLUMN, null, null));
    }

    @Test
    void jsonRoundTrip() throws SQLException {
        // With no type parameter, the value is read as a map whose values are of valueType.
        JsonToStringUserType map = configure(new JsonToStringUserType(), "valueType", FieldType.INTEGER);
        map.nullSafeSet(statement, Collections.singletonMap("a", 1), 1, null);
        verify(statement).setString(1, "{\"a\":1}");
        // The four queued strings feed the next four reads in order: the map read, two list reads
        // and the set read.
        when(resultSet.getString("c")).thenReturn("{\"a\":1}", "[1,2]", null, "[1,2]");
        assertEquals(Collections.singletonMap("a", 1), map.nullSafeGet(resultSet, COLUMN, null, null));

        JsonToStringUserType list = configure(new JsonToStringUserType(), "type", FieldType.LIST, "valueType", FieldType.LONG);
        assertEquals(Arrays.asList(1L, 2L), list.nullSafeGet(resultSet, COLUMN, null, null));
        // Unlike the collection type, a null column reads back as null here.
        assertNull(list.nullSafeGet(resultSet, COLUMN, null, null));
        List<Long> original = Arrays.asList(3L);
        // deepCopy must return an equal but distinct list.
        Object copy = list.deepCopy(original);
        assertEquals(original, copy);
        assertNotSame(original, copy);

        JsonToStringUserType set = configure(new JsonToStringUserType(), "type", FieldType.SET, "valueType", FieldType.LONG);
        Set<Long> ids = new HashSet<>(Arrays.asList(1L, 2L));
        // The same [1,2] text becomes a set of longs when type is SET.
        assertEquals(ids, set.nullSafeGet(resultSet, COLUMN, null, null));
        assertEquals(ids, set.deepCopy(ids));
    }
}
