/*
 * Replaces every HTTP request with a CustomHttpServletRequestWrapper before passing it down the
 * chain, for all paths. Later stages, such as the API interceptor's signature check, can therefore
 * read the body again and use its parsed JSON. Non-HTTP requests pass through unwrapped.
 */
package cn.bratavel.fastapi.base.interceptor;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

@WebFilter(filterName = "customFilter", urlPatterns={"/*"})
public class CustomFilter implements Filter {


	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		CustomHttpServletRequestWrapper wrapper = null;
		if (request instanceof HttpServletRequest) {
			wrapper = new CustomHttpServletRequestWrapper((HttpServletRequest) request);
		}
		if (wrapper == null) {
			chain.doFilter(request, response);
		} else {
			chain.doFilter(wrapper, response);
		}
	}
	
	@Override
	public void destroy() {}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {}
}
