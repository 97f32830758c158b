/*
 * Lists the visible entries of a directory under RESOURCE_HOME as JSON for a client that sends the
 * matching servicePassword. GET and POST both go to processRequest, which checks the password
 * against getServicePassword. It joins the optional groupID, companyID, module and moduleID
 * parameters onto RESOURCE_HOME. If MiscTool.isInside accepts the result, it writes the names of
 * the non-hidden entries with a Jackson generator; any failure is answered with the bare text
 * false instead of JSON.
 */
package org.elvinix.nepenthes.service;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elvinix.nepenthes.util.MiscTool;

/**
 * Servlet implementation class GetFilesService
 */
public class GetFilesService extends HttpServlet {
    /**
     * Reads ServicePassword from the context init parameters each time it is called.
     */
    private String getServicePassword(){
        ServletContext servletContext = getServletContext(); 
        return servletContext.getInitParameter("ServicePassword");
    }
	/**
	 * (non-Javadoc)
	 * 
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		PrintWriter out = response.getWriter();
        
        String servicePassword = request.getParameter("servicePassword");
        //check servicePassword
        if(!servicePassword.equals(getServicePassword())){
            out.print(false);
        }else{
            String groupID = request.getParameter("groupID");
            String companyID = request.getParameter("companyID");
            String module = request.getParameter("module");
            String moduleID = request.getParameter("moduleID");

            // Unlike the other file services there is no file parameter here, so the built path
            // always names the directory to list.
            File filePath = new File(getServletContext().getInitParameter("RESOURCE_HOME"));

            if(groupID != null){
                filePath = new File(filePath, groupID);
            }
            if(companyID != null){
                filePath = new File(filePath, companyID);
            }
            if(module != null){
                filePath = new File(filePath, module);
            }
            if(moduleID != null){
                filePath = new File(filePath, moduleID);
            }

            // File.listFiles returns null when the path is not a directory or cannot be read, and
            // a path rejected by isInside is mapped to null as well, so the single null test below
            // covers all three cases.
            File[] files = MiscTool.isInside(getServletContext().getInitParameter("RESOURCE_HOME"), filePath) ? filePath.listFiles() : null;

            if(files == null){
                out.print(false);
            }else{
                JsonFactory jfactory = new JsonFactory();

                // Closing the generator in try-with-resources completes the output, which looks
                // like {"Result":["a.txt","img"]}, with names in the order listFiles returned
                // them.
                try (JsonGenerator jGenerator = jfactory.createJsonGenerator(out)) {
                    jGenerator.writeStartObject();      //{
                    jGenerator.writeFieldName("Result");
                    jGenerator.writeStartArray();

                    for(File file : files){
                        if(!file.isHidden()){
                            jGenerator.writeString(file.getName());
                        }
                    }

                    jGenerator.writeEndArray();
                    jGenerator.writeEndObject();       //}
                }
            }
        }
	}
}
