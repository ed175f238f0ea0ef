/*
 * Drives the example app end to end through MockMvc on the /api prefix. It checks results both in
 * the JSON envelope and in the database through the repositories. Every call expects HTTP 200 and
 * carries the outcome in $.code, so validation errors appear as code 400 and runtime errors as
 * 503. The tests share one application context and database, so each test names its rows with its
 * own prefix and filters by that prefix instead of counting the whole table.
 */
package com.zalsatia.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.patch;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.zalsatia.framework.rest.support.Searchable;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class ExampleApiTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private BookRepository books;
    @Autowired
    private BookService bookService;
    @Autowired
    private NodeRepository nodes;
    @Autowired
    private PlainRepository plains;

    /**
     * Asserts HTTP 200 and the given envelope code, then returns the raw body for JsonPath reads.
     */
    private String call(MockHttpServletRequestBuilder request, int code) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andExpect(jsonPath("$.code").value(code))
                .andReturn().getResponse().getContentAsString();
    }

    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, String body) {
        return request.contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * Arguments are name, value pairs; each value goes through toString, so ids can be passed as
     * longs.
     */
    private static MockHttpServletRequestBuilder form(MockHttpServletRequestBuilder request, Object... params) {
        request.contentType(MediaType.APPLICATION_FORM_URLENCODED);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i].toString(), params[i + 1].toString());
        }
        return request;
    }

    /**
     * The generic return is unchecked, so the caller's expected type must match what JsonPath
     * yields; small numbers come back as Integer, hence the int casts.
     */
    private static <T> T read(String body, String path) {
        return JsonPath.read(body, path);
    }

    /**
     * Number.longValue accepts the id whether JsonPath returns it as Integer or Long.
     */
    private static long id(String body) {
        return ((Number) read(body, "$.data.id")).longValue();
    }

    /**
     * Posts JSON, requires code 200 and returns the new id.
     */
    private long create(String uri, String body) throws Exception {
        return id(call(json(post(uri), body), 200));
    }

    @Test
    void createByJsonAndFormBlankNameIs400() throws Exception {
        // The tags list and attrs map go through the custom column types and read back equal.
        String created = call(json(post("/api/books"),
                "{\"name\":\"c-json\",\"tags\":[\"a\",\"b\"],\"attrs\":{\"k\":\"v\"},\"published\":\"2001-02-03\"}"), 200);
        assertEquals("Success", read(created, "$.msg"));
        Book book = books.findById(id(created)).get();
        assertEquals(Arrays.asList("a", "b"), book.getTags());
        assertEquals(Collections.singletonMap("k", "v"), book.getAttrs());
        // The loaded date is expected to print as the day alone.
        assertEquals("2001-02-03", String.valueOf(book.getPublished()));

        // A single tags form value binds to a list. The form date uses the DateTimeFormat pattern,
        // and the JSON output uses the JsonFormat one.
        String byForm = call(form(post("/api/books"), "name", "c-form", "tags", "x", "published", "2001-02-04"), 200);
        assertEquals("2001-02-04", read(byForm, "$.data.published"));

        // The blank name fails @NotBlank, yet the status is still 200 with code 400, and data
        // holds the field errors.
        String invalid = call(json(post("/api/books"), "{\"name\":\" \"}"), 400);
        assertEquals("Validation failed", read(invalid, "$.msg"));
        assertEquals("name", read(invalid, "$.data[0][0].property"));
    }

    @Test
    void updateByPutAndPatchChangesOnlySentFields() throws Exception {
        long id = create("/api/books", "{\"name\":\"u\",\"tags\":[\"a\"],\"published\":\"2001-02-03\"}");
        // PUT replaces the whole entity, so published, which was not sent, becomes null.
        call(json(put("/api/books"), "{\"id\":" + id + ",\"name\":\"u-put\",\"tags\":[\"b\"]}"), 200);
        Book book = books.findById(id).get();
        assertEquals("u-put", book.getName());
        assertNull(book.getPublished());

        // A form PUT also replaces the whole entity and sets published again.
        call(form(put("/api/books"), "id", id, "name", "u-form", "published", "2002-02-02"), 200);
        // PATCH changes only the fields it sends, by JSON or by form, so published from the form
        // PUT survives both.
        call(json(patch("/api/books/" + id), "{\"tags\":[\"c\"]}"), 200);
        call(form(patch("/api/books/" + id), "name", "u-patch"), 200);
        book = books.findById(id).get();
        assertEquals("u-patch", book.getName());
        assertEquals(Collections.singletonList("c"), book.getTags());
        assertEquals("2002-02-02", String.valueOf(book.getPublished()));
    }

    @Test
    void showWithProjection() throws Exception {
        long id = create("/api/books", "{\"name\":\"show\",\"tags\":[\"a\"]}");
        assertEquals(Collections.singletonList("a"), read(call(get("/api/books/" + id), 200), "$.data.tags"));
        // brief limits data to BookBrief's two getters, id and name.
        Map<String, Object> brief = read(call(get("/api/books/" + id).param("projection", "brief"), 200), "$.data");
        assertEquals("show", brief.get("name"));
        assertEquals(2, brief.size());
    }

    @Test
    void searchFiltersSortsAndPages() throws Exception {
        long alpha = create("/api/books", "{\"name\":\"s-alpha\",\"published\":\"2001-01-01\"}");
        create("/api/books", "{\"name\":\"s-beta\",\"published\":\"2002-01-01\"}");
        long gamma = create("/api/books", "{\"name\":\"s-gamma\",\"published\":\"2003-01-01\"}");

        // name_like s- matches all three books, and published_gte 2002-01-01 leaves beta and
        // gamma, a total of 2. Sorting by name desc gives gamma then beta, and one-based page 2 of
        // size 1 is beta.
        String page = call(get("/api/books").param("search.name_like", "s-").param("search.published_gte*date", "2002-01-01")
                .param("sort", "name,desc").param("page", "2").param("size", "1"), 200);
        assertEquals(2, (int) read(page, "$.data.totalElements"));
        assertEquals(Collections.singletonList("s-beta"), read(page, "$.data.content[*].name"));

        // id_in alpha,gamma combined with id_lt gamma leaves only alpha.
        String in = call(get("/api/books").param("search.id_in", alpha + "", gamma + "").param("search.id_lt", gamma + ""), 200);
        assertEquals(Collections.singletonList("s-alpha"), read(in, "$.data.content[*].name"));

        // Read left to right as (name gamma or name alpha) and published before 2002-06-01. Only
        // alpha, from 2001, passes; gamma, from 2003, fails.
        String filterSos = "[{\"field\":\"name\",\"type\":\"eq\",\"value\":\"s-gamma\"},"
                + "{\"prefix\":\"or\",\"field\":\"name\",\"type\":\"eq\",\"value\":\"s-alpha\"},"
                + "{\"prefix\":\"and\",\"field\":\"published\",\"type\":\"lt\",\"value\":\"2002-06-01\"}]";
        String complex = call(get("/api/books").param("search.filterSos", filterSos), 200);
        assertEquals(Collections.singletonList("s-alpha"), read(complex, "$.data.content[*].name"));

        // /all returns a plain list of all three books, newest first, even though size is 1.
        String all = call(get("/api/books/all").param("search.name_like", "s-").param("sort", "published,desc").param("size", "1"), 200);
        assertEquals(Arrays.asList("s-gamma", "s-beta", "s-alpha"), read(all, "$.data[*].name"));
    }

    @Test
    void deleteAndBatchDeleteKeepRowsWithFlag() throws Exception {
        long one = create("/api/books", "{\"name\":\"d-1\"}");
        long two = create("/api/books", "{\"name\":\"d-2\"}");
        long three = create("/api/books", "{\"name\":\"d-3\"}");
        assertNull(books.findById(one).get().getIsDelete());
        // Single delete takes the id in the path, and batch delete takes comma-separated ids under
        // /b/.
        call(delete("/api/books/" + one), 200);
        call(delete("/api/books/b/" + two + "," + three), 200);
        // The rows still exist, now with isDelete set to true.
        assertTrue(Stream.of(one, two, three).allMatch(id -> books.findById(id).get().getIsDelete()));
    }

    @Test
    void entityWithoutLogicDeleteIsRemoved() {
        // Goes straight to the repository; deleteById and deleteInBatch are expected to remove
        // these rows.
        long one = plains.save(new Plain()).getId();
        long two = plains.save(new Plain()).getId();
        long three = plains.save(new Plain()).getId();
        plains.deleteById(one);
        plains.deleteInBatch(new Long[]{two, three});
        assertFalse(plains.existsById(one) || plains.existsById(two) || plains.existsById(three));
    }

    @Test
    void treeCreateMoveProjectionAndDelete() throws Exception {
        long a = create("/api/nodes", "{\"name\":\"t-a\"}");
        long b = create("/api/nodes", "{\"name\":\"t-b\"}");
        // JSON gives the parent as a nested id object, while node d below uses the form field
        // parent.id.
        long c = create("/api/nodes", "{\"name\":\"t-c\",\"parent\":{\"id\":" + a + "}}");
        long d = id(call(form(post("/api/nodes"), "name", "t-d", "parent.id", c), 200));
        long e = create("/api/nodes", "{\"name\":\"t-e\",\"parent\":{\"id\":" + a + "}}");
        // e sits under a, so its parentIds is a's id then its own, each followed by x. It is a's
        // second child, and its weight is expected to be 2.
        assertEquals(a + "x" + e + "x", nodes.findById(e).get().getParentIds());
        assertEquals(2, nodes.findById(e).get().getWeight());

        // Moving c under b rewrites its descendants too, so d's path now starts at b.
        call(form(patch("/api/nodes/" + c), "parent.id", b), 200);
        assertEquals(b + "x" + c + "x" + d + "x", nodes.findById(d).get().getParentIds());

        String tree = call(get("/api/nodes/tree"), 200);
        // The tree endpoint returns flat items with parentId and title; c now reports b as its
        // parent and its name as its title.
        assertEquals(Collections.singletonList((int) b), read(tree, "$.data[?(@.id==" + c + ")].parentId"));
        assertEquals(Collections.singletonList("t-c"), read(tree, "$.data[?(@.id==" + c + ")].title"));

        // Batch delete is refused for nodes with code 405.
        call(delete("/api/nodes/b/" + a), 405);
        // Deleting d sets only its deleted field to 1; a keeps null.
        call(delete("/api/nodes/" + d), 200);
        assertNull(nodes.findById(a).get().getDeleted());
        assertEquals(1, nodes.findById(d).get().getDeleted());
    }

    @Test
    void runtimeErrorIs503WithBundleMessage() throws Exception {
        // search.nope names no Book property, and the resulting runtime error comes back as code
        // 503 with the message Internal error.
        assertEquals("Internal error", read(call(get("/api/books").param("search.nope", "1"), 503), "$.msg"));
    }

    @Test
    void serviceCalls() {
        Book first = new Book();
        first.setName("svc-1");
        long id = bookService.create(first).getId();
        Book second = new Book();
        second.setName("svc-2");
        bookService.create(second);

        assertEquals("svc-1", bookService.getOne(id).getName());
        assertTrue(bookService.exists(id));
        assertFalse(bookService.exists(-1L));
        // The name filter counts only the two svc- books, because other tests use other prefixes.
        assertEquals(2, bookService.count(Searchable.of().addParam("name_like", "svc-")));
        Searchable searchable = Searchable.of().addParam("name_like", "svc-").setPage(PageRequest.of(0, 1, Sort.by("name")));
        // Page size 1 is ignored and both rows come back, and afterwards the Searchable passed in
        // reports no sort.
        assertEquals(2, bookService.findAllWithoutPageAndSort(searchable).size());
        assertTrue(searchable.getSort().isUnsorted());

        long total = bookService.count();
        // deleteAll is logical as well: count stays the same, and every row, including rows from
        // other tests, has isDelete true.
        bookService.deleteAll();
        assertEquals(total, bookService.count());
        assertTrue(books.findAll().stream().allMatch(Book::getIsDelete));
    }
}
