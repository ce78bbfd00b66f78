/*
 * Runs the Parse plug-in's Lua API against the server one area at a time: objects and the local
 * datastore, queries, ACLs and roles, cloud functions, files, installations and push, analytics,
 * and user linking. Every test except init goes through run, which also calls init with the
 * matching keys. Each expected string is the lines logged by cb, joined with newlines. A step that
 * errors therefore shows up as its name, error, code and message rather than stopping the chain.
 */
package plugin.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import br.com.draderex.tpnlibrary.LuaHarness;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The Parse plug-in's jobs from Lua against the local Parse Server (run under stubs/parse-server/with-server.sh).
 * Each test's Lua runs steps one after another, each started by the callback of the one before, logs what it
 * sees into out, and sets done when no step is left.
 */
public class ParseTest extends LuaHarness {
	/**
	 * log applies tostring, so nil and booleans print as words. cb's f defaults to a no-op, so
	 * cb(name) logs only the name, while cb(name, id) logs the success arguments unchanged. Both
	 * branches call nxt, so an error still moves the chain on. cwd builds an object from only its
	 * class and objectId, which steps use to read a fresh copy back from the server.
	 */
	private static final String PRELUDE = "parse = require 'plugin.parse'\n"
			+ "out, steps, step = {}, {}, 0\n"
			+ "function log(...) local t = {} for i = 1, select('#', ...) do t[i] = tostring((select(i, ...))) end out[#out + 1] = table.concat(t, ' ') end\n"
			+ "function nxt() step = step + 1 if steps[step] then steps[step]() else done = table.concat(out, '\\n') end end\n"
			+ "function id(...) return ... end\n"
			+ "function cb(name, f) return {success = function(...) log(name, (f or function() end)(...)) nxt() end,\n"
			+ "  error = function(e) log(name, 'error', e.code, e.message) nxt() end} end\n"
			+ "cwd = parse.Object.createWithoutData\n";

	/**
	 * Parse keeps its setup in statics: tie it to this test's application, as a fresh process would, and
	 * sign the Facebook stand-in's user in (an earlier unlink signs it out).
	 */
	@Before
	public void resetParse() throws ReflectiveOperationException {
		// destroy is not accessible from here, so reflection calls it to clear the statics an
		// earlier test left behind before the plug-in is set up again.
		java.lang.reflect.Method destroy = com.parse.Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
		Application app = RuntimeEnvironment.getApplication();
		LuaLoader.initialize(app);
		AccessToken.setCurrentAccessToken(AccessToken.deviceUser());
	}

	/** Starts PRELUDE + init + lua, runs the steps and returns what they logged. */
	private String run(String lua) throws InterruptedException {
		// The trailing nxt() starts step 1 only after the test's Lua has filled steps.
		start(PRELUDE + "parse.init('backend-app', 'backend-client-key')\n" + lua + "\nnxt()");
		// Polls every 20 ms for at most 30 seconds, because server replies arrive later; idle(0)
		// lets pending work, including the callbacks that advance the steps, run.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			idle(0);
			if (global("done") != null) {
				return (String) global("done");
			}
		}
		// On timeout, done is filled from what was logged so far, so the failure message shows how
		// far the steps got, next to any Lua errors.
		lua("done = table.concat(out, '\\n')");
		fail("steps not finished: " + global("done") + " " + luaErrors());
		return null;
	}

	@Test
	public void init() {
		// init compares each argument with the app's string resources and raises the matching
		// message on a mismatch; with false as the third argument, nothing is logged under
		// FacebookSdk.
		start(PRELUDE + "bad1 = select(2, pcall(parse.init, 'x', 'backend-client-key'))\n"
				+ "bad2 = select(2, pcall(parse.init, 'backend-app', 'x'))\n"
				+ "parse.init('backend-app', 'backend-client-key', false) parse.enableLocalDatastore()");
		assertEquals("Received appId does not match R.string.parse_appid.", global("bad1"));
		assertEquals("Received appId does not match R.string.parse_clientkey.", global("bad2"));
		assertEquals(0, ShadowLog.getLogsForTag("FacebookSdk").size());
	}

	/**
	 * a, b and c start with n 1, 2 and 3, and a becomes 10 before its own save, so fetch and
	 * fetchAllIfNeeded log 10. saveAll's line checks a string objectId, a numeric createdAt equal
	 * to updatedAt on a new object, and tags round-tripping with y second.
	 */
	@Test
	public void object() throws InterruptedException {
		// Local counts follow the pins. Pinning a, pinning b in grp and pinning c twice give 3.
		// Unpinning a, and b from grp, leaves c, so 1. pinAll g2 {a, b} then unpinAll g2 {a}
		// counts b and c, giving 2. unpinAll g2 with nil drops the group, back to 1. The relation
		// adds b and c and removes c, so its query finds 1 object with n 2.
		assertEquals("saveAll true string number true y\nsave 10\nsaveEventually 3\nfetch 10 x\nfetchAll 1 2\nfetchAllIfNeeded 10 3\n"
				+ "pin\npin grp\nlocal find 3\nfetchFromLocalDatastore 2\nunpin\nunpin grp\nlocal find 1\npinAll true\nunpinAll list true\n"
				+ "local count 2\nunpinAll name true\nlocal count 1\nrelation save\nrelation query 1 2\nacl save false true true\n"
				+ "destroyAll true\ndestroy\ncount 0",
				run("local a, b, c = parse.Object.new('ObjItem'), parse.Object.new('ObjItem'), parse.Object.new('ObjItem')\n"
				+ "a:set('n', 1) a:set('tags', {'x', 'y'}) b:set('n', 2) c:set('n', 3)\n"
				+ "local function local_count(name) return function() parse.Query.new('ObjItem'):fromLocalDatastore():count(cb(name, id)) end end\n"
				+ "steps = {\n"
				+ " function() parse.Object.saveAll({a, b, c}, cb('saveAll', function(ok) return ok, type(a:get('objectId')), type(a:get('createdAt')),"
				+ "   a:get('createdAt') == a:get('updatedAt'), a:get('tags')[2] end)) end,\n"
				+ " function() a:set('n', 10) a:save(nil, cb('save', function(o) return o:get('n') end)) end,\n"
				+ " function() c:saveEventually(cb('saveEventually', function(o) return o:get('n') end)) end,\n"
				+ " function() cwd('ObjItem', a:get('objectId')):fetch(cb('fetch', function(o) return o:get('n'), o:get('tags')[1] end)) end,\n"
				+ " function() parse.Object.fetchAll({cwd('ObjItem', b:get('objectId'))}, cb('fetchAll', function(l) return #l, l[1]:get('n') end)) end,\n"
				+ " function() parse.Object.fetchAllIfNeeded({a, cwd('ObjItem', c:get('objectId'))}, cb('fetchAllIfNeeded', function(l) return l[1]:get('n'), l[2]:get('n') end)) end,\n"
				+ " function() a:pin(nil, cb('pin')) end,\n"
				+ " function() b:pin('grp', cb('pin grp')) end,\n"
				+ " function() c:pinSync() c:pinSync('grp') parse.Query.new('ObjItem'):fromLocalDatastore():find(cb('local find', function(l) return #l end)) end,\n"
				+ " function() cwd('ObjItem', b:get('objectId')):fetchFromLocalDatastore(cb('fetchFromLocalDatastore', function(o) return o:get('n') end)) end,\n"
				+ " function() a:unpin(nil, cb('unpin')) end,\n"
				+ " function() b:unpin('grp', cb('unpin grp')) end,\n"
				+ " function() parse.Query.new('ObjItem'):fromLocalDatastore():find(cb('local find', function(l) return #l end)) end,\n"
				+ " function() parse.Object.pinAll('g2', {a, b}, cb('pinAll', id)) end,\n"
				+ " function() parse.Object.unpinAll('g2', {a}, cb('unpinAll list', id)) end,\n"
				+ " local_count('local count'),\n"
				+ " function() parse.Object.unpinAll('g2', nil, cb('unpinAll name', id)) end,\n"
				+ " local_count('local count'),\n"
				+ " function() local r = a:relation('kids') r:add(b) r:add(c) r:remove(c) a:save(nil, cb('relation save')) end,\n"
				+ " function() a:relation('kids'):query():find(cb('relation query', function(l) return #l, l[1]:get('n') end)) end,\n"
				+ " function() local acl = parse.ACL.new() local w = acl:getPublicWriteAccess() acl:setPublicReadAccess(true) acl:setPublicWriteAccess(true) b:setACL(acl)\n"
				+ "   b:save(nil, cb('acl save', function(o) return w, o:getACL():getPublicReadAccess(), o:getACL():getPublicWriteAccess() end)) end,\n"
				+ " function() parse.Object.destroyAll({b, c}, cb('destroyAll', id)) end,\n"
				+ " function() a:destroy(cb('destroy')) end,\n"
				+ " function() parse.Query.new('ObjItem'):count(cb('count', id)) end}"));
	}

	/**
	 * Values are a 10, b 2 and c 3, with tags only on a and b. So n in (1, 10] ascending gives b c
	 * a, and n in [3, 10) gives only c. Tags present with name not b leaves a, and no tags with
	 * name c counts 1. Name in {a, c} with n not 3 leaves a.
	 */
	@Test
	public void query() throws InterruptedException {
		// Descending by n gives a c b, so skip 1 with limit 1 returns c. The or query counts n 2
		// plus n 3, giving 2. The holder points at a, so include brings its item with n 10.
		// Installation counting is refused with code 119, and Query.new rejects a boolean and a
		// table that names no known class.
		assertEquals("saveAll\ngt lte b c a\ngte lt 1\nexists ne 1 a\ndne eq 1\nin nin 1 a\ncontainsAll first a\ndesc skip limit c\nget b\nor 2\n"
				+ "holder\nmatchesQuery include 1 10\nUser 0\nRole 0\nInstallation error 119 Permission denied\n"
				+ "bad false argument must be string or table false table does not represent a known class",
				run("local a, b, c = parse.Object.new('QItem'), parse.Object.new('QItem'), parse.Object.new('QItem')\n"
				+ "a:set('n', 10) a:set('tags', {'x', 'y'}) a:set('name', 'a') b:set('n', 2) b:set('tags', {'y'}) b:set('name', 'b') c:set('n', 3) c:set('name', 'c')\n"
				+ "local function q() return parse.Query.new('QItem') end\n"
				+ "local function names(l) local t = {} for i, o in ipairs(l) do t[i] = o:get('name') end return table.concat(t, ' ') end\n"
				+ "steps = {\n"
				+ " function() parse.Object.saveAll({a, b, c}, cb('saveAll')) end,\n"
				+ " function() q():greaterThan('n', 1):lessThanOrEqualTo('n', 10):ascending('n'):find(cb('gt lte', names)) end,\n"
				+ " function() q():greaterThanOrEqualTo('n', 3):lessThan('n', 10):find(cb('gte lt', function(l) return #l end)) end,\n"
				+ " function() q():exists('tags'):notEqualTo('name', 'b'):find(cb('exists ne', function(l) return #l, names(l) end)) end,\n"
				+ " function() q():doesNotExist('tags'):equalTo('name', 'c'):count(cb('dne eq', id)) end,\n"
				+ " function() q():containedIn('name', {'a', 'c'}):notContainedIn('n', {3}):find(cb('in nin', function(l) return #l, names(l) end)) end,\n"
				+ " function() q():containsAll('tags', {'x', 'y'}):first(cb('containsAll first', function(o) return o:get('name') end)) end,\n"
				+ " function() q():descending('n'):skip(1):limit(1):find(cb('desc skip limit', names)) end,\n"
				+ " function() q():get(b:get('objectId'), cb('get', function(o) return o:get('name') end)) end,\n"
				+ " function() parse.Query['or'](q():equalTo('n', 2), q():equalTo('n', 3)):count(cb('or', id)) end,\n"
				+ " function() local h = parse.Object.new('QHolder') h:set('item', a) h:save(nil, cb('holder')) end,\n"
				+ " function() parse.Query.new('QHolder'):matchesQuery('item', q():equalTo('name', 'a')):include('item')\n"
				+ "   :find(cb('matchesQuery include', function(l) return #l, l[1]:get('item'):get('n') end)) end,\n"
				+ " function() parse.Query.new(parse.User):equalTo('username', 'nobody'):count(cb('User', id)) end,\n"
				+ " function() parse.Query.new(parse.Role):equalTo('name', 'nobody'):count(cb('Role', id)) end,\n"
				+ " function() parse.Query.new(parse.Installation):count(cb('Installation', id)) end,\n"
				+ " function() local ok, e = pcall(parse.Query.new, true) log('bad', ok, e, pcall(parse.Query.new, {_classname = 'X'})) nxt() end}"));
	}

	/**
	 * The ACL getters are read before any setter, giving false false. Role admins then gets write
	 * true and read false, and u1 gets read true and write false, hence true false false true. An
	 * ACL built from a user grants that user read and write and leaves public read false.
	 */
	@Test
	public void aclAndRole() throws InterruptedException {
		// The saved role holds the logged-in user, so reading it back by name and following
		// getUsers finds exactly that user, while getRoles finds no child roles.
		assertEquals("logIn\nacl false false true false false true\nacl user true true false\nrole save admins\nrole query admins\nrole users 1 true\nrole roles 0",
				run("local acl, r = parse.ACL.new()\n"
				+ "steps = {\n"
				+ " function() parse.FacebookUtils.logIn({callbacks = cb('logIn', function(u) user = u end)}) end,\n"
				+ " function() local g = {acl:getPublicReadAccess(), acl:getRoleWriteAccess('admins')}\n"
				+ "   acl:setPublicReadAccess(true) acl:setRoleWriteAccess('admins', true) acl:setReadAccess('u1', true) acl:setWriteAccess('u1', false)\n"
				+ "   acl:setRoleReadAccess('admins', false) acl:setWriteAccess(user, true) acl:setReadAccess(user, true) acl:setPublicWriteAccess(false)\n"
				+ "   log('acl', g[1], g[2], acl:getRoleWriteAccess('admins'), acl:getRoleReadAccess('admins'), acl:getWriteAccess('u1'), acl:getReadAccess('u1'))\n"
				+ "   local own = parse.ACL.new(user) log('acl user', own:getReadAccess(user), own:getWriteAccess(user), own:getPublicReadAccess()) nxt() end,\n"
				+ " function() r = parse.Role.new('admins', acl) r:getUsers():add(user) r:save(nil, cb('role save', function(o) return o:getName() end)) end,\n"
				+ " function() parse.Query.new(parse.Role):equalTo('name', 'admins'):first(cb('role query', function(o) found = o return o:getName() end)) end,\n"
				+ " function() found:getUsers():query():find(cb('role users', function(l) return #l, l[1]:get('objectId') == user:get('objectId') end)) end,\n"
				+ " function() found:getRoles():query():count(cb('role roles', id)) end}"));
	}

	@Test
	public void cloud() throws InterruptedException {
		// The server's hello function greets the name parameter and falls back to world when
		// params are nil; an unknown name comes back through cb's error branch with code 141.
		assertEquals("hello Hello, Lua!\nhello Hello, world!\nunknown error 141 Invalid function: \"nosuch\"",
				run("steps = {\n"
				+ " function() parse.Cloud.run('hello', {name = 'Lua'}, cb('hello', id)) end,\n"
				+ " function() parse.Cloud.run('hello', nil, cb('hello', id)) end,\n"
				+ " function() parse.Cloud.run('nosuch', {}, cb('unknown', id)) end}"));
	}

	@Test
	public void file() throws InterruptedException {
		// Before save, getName returns hi.txt. After save, the name gains a prefix ending in
		// _hi.txt, and getUrl is built from it. getData must return the bytes unchanged, including
		// the zero byte.
		assertEquals("save hi.txt true true\ngetData true",
				run("local f = parse.File.new('hi.txt', 'hello\\0bytes')\n"
				+ "steps = {\n"
				+ " function() local name = f:getName() f:save(cb('save', function() return name, f:getName():sub(-7) == '_hi.txt',\n"
				+ "   f:getUrl() == 'http://127.0.0.1:1337/parse/files/backend-app/' .. f:getName() end)) end,\n"
				+ " function() f:getData(cb('getData', function(d) return d == 'hello\\0bytes' end)) end}"));
	}

	@Test
	public void installationAndPush() throws InterruptedException {
		// The installation id must be 36 characters long, the text length of a hyphenated UUID.
		// fetch reads the installation back and logs its first channel, or 0 once unsubscribe has
		// emptied the list.
		assertEquals("id 36\nsubscribe\nfetch news\nunsubscribe\nfetch 0",
				run("local inst = parse.Installation.getCurrentInstallation()\n"
				+ "local function fetch() cwd('_Installation', inst:get('objectId')):fetch(cb('fetch', function(o) return o:get('channels')[1] or #o:get('channels') end)) end\n"
				+ "steps = {\n"
				+ " function() log('id', #inst:getInstallationId()) nxt() end,\n"
				+ " function() parse.Push.subscribe('news', cb('subscribe')) end, fetch,\n"
				+ " function() parse.Push.unsubscribe('news', cb('unsubscribe')) end, fetch}"));
	}

	@Test
	public void analytics() throws InterruptedException {
		// track requires a dimensions table; nil raises a Lua error, which pcall reports as false
		// and the message.
		assertEquals("track\ntrackAppOpened\nbad false dimensions argument must not be nil",
				run("steps = {\n"
				+ " function() parse.Analytics.track('level', {stage = '1'}, cb('track')) end,\n"
				+ " function() parse.Analytics.trackAppOpened(nil, cb('trackAppOpened')) end,\n"
				+ " function() log('bad', pcall(parse.Analytics.track, 'level', nil, {})) nxt() end}"));
	}

	@Test
	public void anonymousAndFacebookUtils() throws InterruptedException {
		// logIn yields an authenticated user linked to Facebook but not anonymous. After unlink,
		// both the local user and a copy queried from the server report unlinked, so the unlink
		// was saved.
		assertEquals("logIn true true false\nlink true\nunlink false\nlinked false false",
				run("steps = {\n"
				+ " function() parse.FacebookUtils.logIn({callbacks = cb('logIn', function(u) user = u\n"
				+ "   return u:isAuthenticated(), parse.FacebookUtils.isLinked(u), parse.AnonymousUtils.isLinked(u) end)}) end,\n"
				+ " function() parse.FacebookUtils.link({user = user, callbacks = cb('link', function(u) return parse.FacebookUtils.isLinked(u) end)}) end,\n"
				+ " function() parse.FacebookUtils.unlink({user = user, callbacks = cb('unlink', function(u) return parse.FacebookUtils.isLinked(u) end)}) end,\n"
				+ " function() parse.Query.new(parse.User):get(user:get('objectId'), cb('linked', function(u) return parse.FacebookUtils.isLinked(u), parse.AnonymousUtils.isLinked(u) end)) end}"));
	}
}
