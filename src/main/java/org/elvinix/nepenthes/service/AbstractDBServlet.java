/*
 * Serves database operations over HTTP: each GET or POST goes to doPost. doPost compares the
 * servicePassword request parameter with the ServicePassword context init parameter. On a match it
 * dispatches on the operation parameter to one of five hook methods, each given the request and
 * the response writer. The hooks have empty bodies here, so the work is done by whatever overrides
 * the servlet's runtime class supplies. Helpers support them: getConnection gets a pooled JDBC
 * connection through JNDI, getRequestString reads the raw body, and writeJson turns a list of
 * objects into a JSON Result array.
 */
package org.elvinix.nepenthes.service;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.elvinix.nepenthes.util.MiscTool;
import org.elvinix.nepenthes.util.SchemaReflect;

public class AbstractDBServlet extends HttpServlet{
    /**
     * Looks up the environment naming context, then the DataSource whose JNDI name is the DBCP
     * context init parameter; each call borrows a new connection that the caller must close.
     */
    public Connection getConnection() throws NamingException, SQLException{
        Context initContext = new InitialContext();
        Context envContext  = (Context) initContext.lookup("java:/comp/env"); 
        ServletContext servletContext = getServletContext(); 
        DataSource ds = (DataSource)envContext.lookup(servletContext.getInitParameter("DBCP")); 
        Connection con = ds.getConnection();
        return con;
    }
    /**
     * Read on each call from the deployment's context init parameters, not cached in a field.
     */
    private String getServicePassword(){
        ServletContext servletContext = getServletContext(); 
        return servletContext.getInitParameter("ServicePassword");
    }
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {    
        // GET and POST share one path, so request parameters are read the same way for both.
        doPost(request, response);
    }
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try (PrintWriter out = response.getWriter()) {
            String servicePassword = request.getParameter("servicePassword");
            //check servicePassword
            if(!servicePassword.equals(getServicePassword())){
                // A rejected password yields the literal text false, the same token writeJson
                // prints for an empty result.
                out.print(false);
            }else{
                String operation = request.getParameter("operation");

                // Only these five exact upper-case names are handled; any other value writes
                // nothing, leaving the response body empty.
                switch(operation){
                    case "INSERT": insert(request, out);
                        break;
                    case "DELETE": delete(request, out);
                        break;
                    case "UPDATE": update(request, out);
                        break;
                    case "SELECT": select(request, out);
                        break;
                    case "GET_COUNT": getCount(request, out);
                        break;
                }
            }
        } catch (ClassNotFoundException | SQLException | InstantiationException | IllegalAccessException ex) {
            // Checked exceptions from the hooks end here and are only logged, so the client gets
            // whatever was written before the failure.
            Logger.getLogger(AbstractDBServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * get POST request body string
     * 
     * @return POST request body string
     * @param request HttpServletRequest
     * @exception IOException : IO exception
     */
    public String getRequestString(HttpServletRequest request) throws IOException{
        StringBuilder sb = new StringBuilder();

        BufferedReader br = request.getReader();
        String str;
        // readLine drops line terminators, so a body of "a", newline, "b" is joined as "ab".
        while( (str = br.readLine()) != null ) {
            sb.append(str);
        }
        String requestString = MiscTool.getUTF8FromISO(sb.toString());
        
        // Every tilde becomes a percent sign, e.g. "name~41" becomes "name%41".
        if(requestString.contains("~")){
            requestString = requestString.replaceAll("~", "%");
        }
        
        return requestString;
    }
    /**
     * write result set in json format
     * 
     * @param out PrintWriter
     * @param result : List of result set
     * 
     * @exception IOException : IO exception
     * @exception IllegalArgumentException : Illegal argument exception
     * @exception IllegalAccessException : Illegal access exception
     */
    public void writeJson(PrintWriter out, List result) throws IOException, IllegalArgumentException, IllegalAccessException{
        // A null or empty list prints false instead of JSON; otherwise the output has the shape
        // {"Result":[{"field":"value",...},...]}.
        if(result != null && !result.isEmpty()){
            JsonFactory jfactory = new JsonFactory();

            try (JsonGenerator jGenerator = jfactory.createJsonGenerator(out)) {
                jGenerator.writeStartObject();      //{
                jGenerator.writeFieldName("Result");
                jGenerator.writeStartArray();

                for(Object schema: result){
                   jGenerator.writeStartObject();   //{

                   // The two arrays are read in parallel, so the j-th property name pairs with the
                   // j-th value, and both must cast to String.
                   Object[] properties = SchemaReflect.getProperties(schema);
                   Object[] values = SchemaReflect.getValues(schema);

                   for(int j = 0; j < properties.length; j++){
                       String fieldName = (String)properties[j];
                       jGenerator.writeFieldName(fieldName);

                       // The value is URL-encoded, then the plus signs that stand for spaces
                       // become %20; a literal plus is already %2B, so "a b+c" becomes
                       // "a%20b%2Bc".
                       String fieldValue = URLEncoder.encode((String)values[j], "UTF-8").replaceAll("\\+", "%20");
                       jGenerator.writeString(fieldValue);
                   }

                   jGenerator.writeEndObject();     //}
                }

                jGenerator.writeEndArray();
                jGenerator.writeEndObject();       //}
            }
        }else{
            out.print(false);
        }
    }
    /**
     * The base hooks do nothing; doPost calls whichever override the servlet's runtime class
     * supplies, passing it the open response writer.
     */
    public void insert(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException{
        
    }
    public void delete(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException{
        
    }
    public void update(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException{
        
    }
    public void select(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException{
        
    }
    public void getCount(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException{
        
    }
}
