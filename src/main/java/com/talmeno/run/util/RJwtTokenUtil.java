/*
 * Builds and reads HS512-signed JWTs for a user. getJwtToken puts the user id and nickname into
 * the claims. getUserByJwtToken verifies a token with the same key and rebuilds an RUser from its
 * claims, keeping the token itself on the user.
 */
package com.talmeno.run.util;

import com.talmeno.run.data.api.model.RUser;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

/**
 * 用户登陆JWT_TOKEN 工具类
 *
 */
public class RJwtTokenUtil {

	private static final String SECRET = "YOUR_JWT_SECRET";

	public static String getJwtToken(RUser user) {
		if (user == null) {
			return null;
		}
		// The user id goes into both the subject and a userid claim; parsing reads only the
		// subject.
		final Claims claims = Jwts.claims().setSubject(user.userId);
		claims.put("userid", user.userId);
		claims.put("nickName", user.nickName);
		return Jwts.builder().setClaims(claims).signWith(SignatureAlgorithm.HS512, getKey()).compact();
	}

    private static byte[] getKey() {
        // Uses the platform default charset, so signing and parsing produce the same key only when
        // both run with the same charset.
        return SECRET.getBytes();
	}

	public static RUser getUserByJwtToken(String token) {
		if (token == null) {
			return null;
		}
		RUser user = null;
		try {
			// A bad signature or a malformed token throws here, before user is created, so the
			// method then returns null.
			final Claims body = Jwts.parser().setSigningKey(getKey()).parseClaimsJws(token).getBody();
			user = new RUser();
			user.userId = body.getSubject();
			user.nickName = (String) body.get("nickName");
			user.token = token;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}
