package org.elvinix.nepenthes.service;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.elvinix.nepenthes.bl.BLGeneral;
import org.elvinix.nepenthes.util.WhereClauseJson;

/**
 * A class to handle database operation
 */
public class ServiceServlet extends AbstractDBServlet {
    protected BLGeneral blGeneral;
    protected Object schema;
    /**
     * Insert schema object to database
     * 
     * @param request servlet request.
     * @param out output stream. 
     * @throws IOException : IO exception.
     * @throws ClassNotFoundException : class not found exception.
     * @throws SQLException : SQL exception.
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    @Override
    public void insert(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException {
        ObjectMapper mapper = new ObjectMapper();
        boolean flag = blGeneral.insert(mapper.readValue(super.getRequestString(request), schema.getClass()));

        out.print(flag);
    }
    /**
     * Delete schema object from database
     * 
     * @param request servlet request.
     * @param out output stream.
     * @throws IOException : IO exception.
     * @throws ClassNotFoundException : class not found exception.
     * @throws SQLException : SQL exception.
     * @throws IllegalAccessException IllegalAccessException
     */
    @Override
    public void delete(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException{
        ObjectMapper mapper = new ObjectMapper();
        WhereClauseJson whereClauseJson = mapper.readValue(super.getRequestString(request), WhereClauseJson.class);

        boolean flag = blGeneral.delete(whereClauseJson.WhereClause);

        out.print(flag);
    }
    /**
     * Update schema object in database
     * 
     * @param request servlet request.
     * @param out output stream.
     * @throws IOException : IO exception.
     * @throws ClassNotFoundException : class not found exception.
     * @throws SQLException : SQL exception.
     * @throws IllegalAccessException IllegalAccessException
     */
    @Override
    public void update(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException{
        ObjectMapper mapper = new ObjectMapper();
        boolean flag = blGeneral.update(mapper.readValue(super.getRequestString(request), schema.getClass()));

        out.print(flag);
    }
    /**
     * Select schema objects from database
     *
     * @param request servlet request.
     * @param out output stream.
     * @throws IOException : IO exception.
     * @throws SQLException : SQL exception.
     * @throws ClassNotFoundException : class not found exception.
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    @Override
    public void select(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException {
        ObjectMapper mapper = new ObjectMapper();
        WhereClauseJson whereClauseJson = mapper.readValue(super.getRequestString(request), WhereClauseJson.class);
        
        List result;
        //no limit
        if(whereClauseJson.Step.equals("")){
            result = blGeneral.select(whereClauseJson.WhereClause);
        }else{//limit
            int index = Integer.parseInt(whereClauseJson.Index);
            int step = Integer.parseInt(whereClauseJson.Step);

            result = blGeneral.select(whereClauseJson.WhereClause, index, step);
        }
        super.writeJson(out, result);
    }
    /**
     * Get count of records
     * 
     * @param request servlet request.
     * @param out output stream.
     * @throws IOException : IO exception.
     * @throws SQLException : SQL exception.
     * @throws ClassNotFoundException : class not found exception.
     * @throws InstantiationException InstantiationException
     * @throws IllegalAccessException IllegalAccessException
     */
    @Override
    public void getCount(HttpServletRequest request, PrintWriter out) throws IOException, ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException {
        ObjectMapper mapper = new ObjectMapper();
        WhereClauseJson whereClauseJson = mapper.readValue(super.getRequestString(request), WhereClauseJson.class);
        
        out.print(blGeneral.getCount(whereClauseJson.WhereClause));
    }
}
