/*
 * Drives CompanyService over HTTP through the embedded web app, with the operation as a query
 * parameter and its arguments as a JSON body. Each test first deletes the rows it will look at. It
 * then checks inserts, filtered and paged selects, counts, updates and deletes, and how names come
 * back encoded.
 */
package org.elvinix.nepenthes.service;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CompanyServiceTest extends WebAppTest {

    /**
     * The password pair comes first in the query and operation is appended after it, so a test can
     * pass a wrong pair in its place.
     */
    private static String call(String operation, String password, String json) throws Exception {
        return post("CompanyService", password + "&operation=" + operation, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String call(String operation, String json) throws Exception {
        return call(operation, PASSWORD, json);
    }

    private static JsonNode select(String json) throws Exception {
        return new ObjectMapper().readTree(call("SELECT", json)).get("Result");
    }

    @Test
    public void companiesAreInsertedSelectedCountedUpdatedAndDeleted() throws Exception {
        call("DELETE", "{\"WhereClause\":\"1=1\"}");
        assertEquals("true", call("INSERT", "{\"GroupID\":1,\"Name\":\"ACME%20Corp\"}"));
        assertEquals("true", call("INSERT", "{\"GroupID\":2,\"Name\":\"公司 Müller\"}"));

        JsonNode all = select("{\"WhereClause\":\"1=1 ORDER BY ID\"}");
        assertEquals(2, all.size());
        // Names come back URL-encoded: the one sent already encoded is unchanged, while the raw
        // one is encoded with spaces as %20 instead of URLEncoder's +.
        assertEquals("ACME%20Corp", all.get(0).get("Name").asText());
        assertEquals(URLEncoder.encode("公司 Müller", "UTF-8").replace("+", "%20"), all.get(1).get("Name").asText());
        assertEquals("2", all.get(1).get("GroupID").asText());

        // The test expects this pattern to match only the ACME row, GroupID 1.
        JsonNode like = select("{\"WhereClause\":\"Name LIKE '~Corp'\"}");
        assertEquals(1, like.size());
        assertEquals("1", like.get(0).get("GroupID").asText());
        // Index 2 with Step 1 is expected to return just the second row in ID order.
        JsonNode page = select("{\"WhereClause\":\"1=1 ORDER BY ID\",\"Index\":\"2\",\"Step\":\"1\"}");
        assertEquals(1, page.size());
        assertEquals("2", page.get(0).get("GroupID").asText());
        assertEquals("2", call("GET_COUNT", "{\"WhereClause\":\"1=1\"}"));

        String id = all.get(0).get("ID").asText();
        assertEquals("true", call("UPDATE", "{\"ID\":" + id + ",\"GroupID\":3,\"Name\":\"Renamed\"}"));
        JsonNode updated = select("{\"WhereClause\":\"ID=" + id + "\"}").get(0);
        assertEquals("3", updated.get("GroupID").asText());
        assertEquals("Renamed", updated.get("Name").asText());

        assertEquals("true", call("DELETE", "{\"WhereClause\":\"GroupID=3\"}"));
        assertEquals("1", call("GET_COUNT", "{\"WhereClause\":\"1=1\"}"));
        // An empty result answers "false", the same answer that a wrong password gets below.
        assertEquals("false", call("SELECT", "{\"WhereClause\":\"GroupID=3\"}"));
        assertEquals("false", call("SELECT", "servicePassword=wrong", "{\"WhereClause\":\"1=1\"}"));
    }

    @Test
    public void quotesAndTildesInNamesAreStoredAsSent() throws Exception {
        call("DELETE", "{\"WhereClause\":\"GroupID=5\"}");
        assertEquals("true", call("INSERT", "{\"GroupID\":5,\"Name\":\"O'Brien\"}"));
        String id = select("{\"WhereClause\":\"GroupID=5\"}").get(0).get("ID").asText();
        assertEquals("true", call("UPDATE", "{\"ID\":" + id + ",\"GroupID\":5,\"Name\":\"O'Brien%7E\"}"));
        // The apostrophe comes back as %27, while the %7E sent in the update is kept as is.
        assertEquals("O%27Brien%7E", select("{\"WhereClause\":\"GroupID=5\"}").get(0).get("Name").asText());
    }
}
