// Stand-in for the maker's WAF token filter: turns the access token of a request into the logged-in user.
package com.crawler.waf.security;

import java.io.IOException;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

import com.crawler.uc.utils.UcSimulator;
import com.crawler.waf.security.authens.OauthAccessToken;

/**
 * Reads the token from the Authorization header ({@code MAC id="<token>",...}, {@code Bearer <token>} or the bare
 * token) or from the access_token parameter, and authenticates the request with the OauthAccessToken stored for it
 * as principal.
 */
public class AccessTokenAuthenticationFilter extends OncePerRequestFilter {

	private static final Pattern MAC_ID = Pattern.compile("\\bid\\s*=\\s*\"([^\"]*)\"");

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String accessToken = readToken(request);
		if (accessToken != null && !accessToken.isEmpty()) {
			OauthAccessToken token = UcSimulator.find(accessToken);
			if (token != null && token.getUserId() != null) {
				SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(token,
						null, Collections.<GrantedAuthority>emptyList()));
			}
		}
		chain.doFilter(request, response);
	}

	private static String readToken(HttpServletRequest request) {
		String header = request.getHeader("Authorization");
		if (header != null && !header.trim().isEmpty()) {
			header = header.trim();
			if (header.regionMatches(true, 0, "MAC ", 0, 4)) {
				Matcher matcher = MAC_ID.matcher(header);
				return matcher.find() ? matcher.group(1) : null;
			}
			if (header.regionMatches(true, 0, "Bearer ", 0, 7)) {
				return header.substring(7).trim();
			}
			return header;
		}
		return request.getParameter("access_token");
	}
}
