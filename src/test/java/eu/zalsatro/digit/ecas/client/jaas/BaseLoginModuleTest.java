/*
 * A minimal BaseLoginModule subclass asks for a name through one NameCallback and reports success
 * for it. The test then checks the base class's state handling. login fills the shared map but
 * leaves the principals alone, commit adds the User, and abort removes only that User. After a
 * failed login, commit returns false and the subject is unchanged.
 */
package eu.zalsatro.digit.ecas.client.jaas;

import static org.junit.Assert.*;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.NameCallback;

import org.junit.Test;

/**
 * Job 23: base for custom JAAS modules, a tiny BaseLoginModule subclass whose login() accepts any name.
 */
public class BaseLoginModuleTest {

	/** The custom module: asks for a name and accepts it. */
	public static final class NameLoginModule extends BaseLoginModule {
		@Override
		public boolean login() throws javax.security.auth.login.LoginException {
			NameCallback name = new NameCallback("user");
			try {
				// Any handler exception becomes a LoginException carrying its toString text.
				callbackHandler.handle(new NameCallback[] {name});
			} catch (Exception e) {
				throw new javax.security.auth.login.LoginException(e.toString());
			}
			// A null name is a declined login: false, and no user is recorded.
			if (name.getName() == null) {
				return false;
			}
			setSuccessForUser(new User() {
				@Override
				public String getName() {
					return name.getName();
				}
			});
			return true;
		}
	}

	private static NameLoginModule module(Subject subject, Map<String, Object> shared, String user) {
		NameLoginModule module = new NameLoginModule();
		// The handler sets the given name on the first callback only; a null user makes login
		// return false.
		module.initialize(subject, callbacks -> ((NameCallback) callbacks[0]).setName(user), shared, new HashMap<>());
		return module;
	}

	@Test
	public void commitAddsTheUserAndAbortTakesItBack() throws Exception {
		Subject subject = new Subject();
		Principal other = () -> "other";
		subject.getPrincipals().add(other);
		Map<String, Object> shared = new HashMap<>();

		NameLoginModule module = module(subject, shared, "jdoe");
		assertTrue(module.login());
		// login writes the name into the shared map under "ecas.user" and SHARED_NAME, while the
		// subject keeps only the "other" principal until commit.
		assertEquals("jdoe", shared.get("ecas.user"));
		assertEquals("jdoe", shared.get(BaseLoginModule.SHARED_NAME));
		assertEquals(1, subject.getPrincipals().size());
		assertTrue(module.commit());
		assertEquals(1, subject.getPrincipals(User.class).size());
		// abort takes back only the committed User and leaves the unrelated "other" principal.
		assertTrue(module.abort());
		assertEquals(1, subject.getPrincipals().size());
		assertTrue(subject.getPrincipals().contains(other));

		// Reuses the same subject and shared map. The failed module's commit is false, and its
		// abort is true without changing the subject.
		NameLoginModule failed = module(subject, shared, null);
		assertFalse(failed.login());
		assertFalse(failed.commit());
		assertTrue(failed.abort());
		assertEquals(1, subject.getPrincipals().size());
	}
}
