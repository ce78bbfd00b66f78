/* Stand-in for Parse Server's Facebook auth adapter (which asks Facebook's Graph API to check the token):
   no network; any authData with a non-empty id and access_token passes, as the Facebook sign-in stand-in's tokens do. */
const Parse = require('parse/node').Parse;

function validateAuthData(authData) {
  if (authData && authData.id && authData.access_token) return Promise.resolve();
  return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Facebook auth is invalid for this user.'));
}

module.exports = { validateAuthData, validateAppId: () => Promise.resolve() };
