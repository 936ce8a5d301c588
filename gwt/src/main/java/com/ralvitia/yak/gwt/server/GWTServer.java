/*
 * Runs the GWT RPC servlet as a Spring bean: Spring hands it the ServletConfig through
 * setServletConfig and then calls afterPropertiesSet, which performs the servlet init with that
 * config, so the config must be set first. Unexpected RPC failures are logged and answered with a
 * fixed plain-text 500 message.
 */
package com.ralvitia.yak.gwt.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.PrintStream;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.context.ServletConfigAware;

public class GWTServer extends RemoteServiceServlet implements ServletConfigAware, InitializingBean {

    private static final long serialVersionUID = 1L;

    /** 用于需要ServletConfig配置的加载 */
    private ServletConfig servletConfig;

    private Logger logger = LoggerFactory.getLogger(getClass());
    
    public void afterPropertiesSet() throws Exception {
        init(servletConfig);
    }

    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }
    
    /**
     * {@inheritDoc} 记录异常日志，并以纯文本向响应输出错误提示，异常堆栈仅记录在服务器日志中。
     */
    @Override
    protected void doUnexpectedFailure(Throwable e) {
    	logger.error("出现异常", e);
        HttpServletResponse response = getThreadLocalResponse();
        try {
            // reset clears headers and any buffered output so the GWT payload does not mix with
            // the error text; on an already committed response it throws, which lands in the catch
            // below.
            response.reset();
            response.setContentType("text/plain");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            PrintStream ps = new PrintStream(response.getOutputStream(), true, "UTF-8");
            try {
                ps.print("服务端调用失败，详情请查看服务器日志");
            } finally {
                IOUtils.closeQuietly(ps);
            }
        } catch (Exception ee) {
            logger.error("输出异常信息异常", ee);
            throw new RuntimeException(ee);
        }
    }
}
