/*
 * Stores the raw request body as a file under RESOURCE_HOME for a client that sends the matching
 * servicePassword, printing true on success and false otherwise. GET and POST both go to
 * processRequest. It checks the password, joins groupID, companyID, module and moduleID onto
 * RESOURCE_HOME and creates that directory if needed. It then appends the file name and writes the
 * body there: image files are decoded and re-encoded through ImageIO, and other files are copied
 * byte for byte.
 */
package org.elvinix.nepenthes.service;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elvinix.nepenthes.util.MiscTool;

/**
 * Servlet implementation class UploadService
 */
public class UploadService extends HttpServlet {
    /**
     * Fetches ServicePassword from the context init parameters on each call.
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
            String file = request.getParameter("file");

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

            //create directory inside RESOURCE_HOME
            if(!filePath.exists() && MiscTool.isInside(getServletContext().getInitParameter("RESOURCE_HOME"), filePath)){
                // mkdirs creates every missing directory up to moduleID; this runs before the
                // parameter checks below, so a request without a file parameter still creates the
                // directory.
                filePath.mkdirs();
            }

            if(file != null){
                filePath = new File(filePath, file);
            }

            response.setContentType("text/html;charset=UTF-8");
            
            try {
                // module, moduleID and file are required, while groupID and companyID stay
                // optional; the early return still passes through the finally block, which closes
                // the writer.
                if(moduleID == null || module == null || file == null || !MiscTool.isInside(getServletContext().getInitParameter("RESOURCE_HOME"), filePath)){
                    out.print(false);
                    return;
                }

                DataInputStream din = new DataInputStream(request.getInputStream());
                byte[] data = new byte[0];
                
                byte[] buffer = new byte[512];
                int bytesRead=0;

                // The body is gathered into one array by copying everything into a new, larger
                // array after each read of up to 512 bytes; for a 1200-byte body the array grows
                // to 512, 1024, then 1200 bytes. The loop ends when read returns -1 at end of
                // stream.
                while ((bytesRead = din.read(buffer)) > 0) {
                  byte[] newData = new byte[data.length + bytesRead];
                  System.arraycopy(data, 0, newData, 0, data.length);
                  System.arraycopy(buffer, 0, newData, data.length, bytesRead);
                  data = newData;
                }

                // An image is re-encoded in the format named by its extension from
                // MiscTool.getFileExt, so the stored bytes can differ from the bytes that were
                // sent.
                if(MiscTool.isImage(file)){
                    InputStream is = new ByteArrayInputStream(data);
                    BufferedImage bImageFromConvert = ImageIO.read(is);
                    ImageIO.write(bImageFromConvert, MiscTool.getFileExt(file), filePath);
                    is.close();
                }else{
                    OutputStream os = new FileOutputStream(filePath);
                    os.write(data);
                    os.flush();
                    os.close();
                }

                out.print(true);
            } catch (IOException e) {
                // An IOException while reading the body or writing the file is reported as false.
                out.print(false);
            } finally {
                out.close();
            }
        }
	}
}
