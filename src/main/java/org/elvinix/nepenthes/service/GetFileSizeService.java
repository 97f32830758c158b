/*
 * Reports the length in bytes of a file under the RESOURCE_HOME context directory to a client that
 * sends the matching servicePassword. GET and POST both go to processRequest. Once the password
 * matches getServicePassword, it joins the optional groupID, companyID, module, moduleID and file
 * parameters onto RESOURCE_HOME. It prints the size, or false when the path does not exist or
 * MiscTool.isInside rejects it.
 */
package org.elvinix.nepenthes.service;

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
 * Servlet implementation class GetFileSizeService
 */
public class GetFileSizeService extends HttpServlet {
    /**
     * Looks up the ServicePassword context init parameter each time it is called.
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
        
        // The password check comes first; with a wrong value nothing on disk is touched and only
        // false is printed.
        String servicePassword = request.getParameter("servicePassword");
        //check servicePassword
        if(!servicePassword.equals(getServicePassword())){
            out.print(false);
        }else{
            String groupID = request.getParameter("groupID");
            String companyID = request.getParameter("companyID");
            String module = request.getParameter("module");
            String moduleID = request.getParameter("moduleID");
            String file = request.getParameter("file");

            // An absent parameter is skipped rather than rejected, so a request with only
            // file=a.txt resolves to RESOURCE_HOME/a.txt.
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
            if(file != null){
                filePath = new File(filePath, file);
            }

            if(filePath.exists() && MiscTool.isInside(getServletContext().getInitParameter("RESOURCE_HOME"), filePath)){
				// The answer is plain text, and an empty file prints 0, which callers must tell
				// apart from false; for example a 2048-byte file prints 2048.
				long fileSize = filePath.length();
                out.print(fileSize);
            }else{
                out.print(false);
            }
        }
	}
}
