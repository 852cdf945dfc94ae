package cn.draridex.framework.web;

import cn.draridex.framework.comm.dto.DTO;
import cn.draridex.framework.comm.exception.AppException;
import cn.draridex.framework.comm.iface.IDTO;
import cn.draridex.framework.comm.iface.IHisProcessor;
import cn.draridex.framework.util.Util;
import cn.draridex.framework.web.his.FuncModel;
import cn.draridex.framework.web.his.IHisInitializer;
import cn.draridex.framework.web.his.MsgModelUtil;
import cn.draridex.hisframework.web.Processor;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Stand-in for the framework's host: builds the Spring context, creates the Processor, reads the
 * function mapping once through the initializer that hisInit() returns, and serves every POST to
 * Processor.handle from Jetty with HTTP sessions, on the port that server.port sets.
 */
public class HisServlet extends HttpServlet {
	private final IHisProcessor processor = new Processor();
	private final IHisInitializer initializer;

	public HisServlet() throws AppException {
		initializer = processor.hisInit();
		initializer.init();
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		IDTO dto = new DTO();
		dto.setValue("http_request", request);
		dto.setValue("http_response", response);
		dto.setValue("INITIALIZER", initializer);
		try {
			processor.handle(dto);
		} catch (AppException e) {
			FuncModel reply = new FuncModel();
			reply.setErrMsg(e.getMessage());
			response.setContentType("text/html;charset=" + IHisProcessor.RESP_CHARACTER_ENCODING);
			response.getWriter().print(MsgModelUtil.outputmodel2Msg(reply,
					MsgModelUtil.getMsgFormatByName(request.getHeader("MESSAGE_FORMAT"))));
		}
	}

	/** Starts the host on the port (0: a free one). */
	public static Server start(int port) throws Exception {
		Util.getContext();
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new HisServlet()), "/*");
		Server server = new Server(port);
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(Util.getContext().getEnvironment().getProperty("server.port"))).join();
	}
}
