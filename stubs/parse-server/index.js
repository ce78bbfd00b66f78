// Local Parse Server for the Parse plug-in's runs; started by with-server.sh (cwd: the data folder).
// package.json pins router 2.2.0: parse-server 9.10.0's /batch (saveAll, destroyAll) reads Layer.params, which router 2.3.0 no longer sets.
const fs = require('fs');
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const stringsFile = path.join(__dirname, '../../src/main/res/values/strings.xml');
const strings = fs.existsSync(stringsFile) ? fs.readFileSync(stringsFile, 'utf8') : '';
const str = (name, dflt) => (strings.match(new RegExp(`name="${name}"[^>]*>([^<]*)<`)) || [])[1] || dflt;

ParseServer.startApp({
  appId: str('parse_appid', 'backend-app'),
  clientKey: str('parse_clientkey', 'backend-client-key'),
  masterKey: 'backend-master-key',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:55432/parse',
  serverURL: 'http://127.0.0.1:1337/parse',
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
  cloud: path.join(__dirname, 'cloud/main.js'),
  filesAdapter: new FSFilesAdapter(),
  fileUpload: { enableForPublic: true },
  allowClientClassCreation: true,
  auth: { facebook: { module: require('./facebook-auth') } },
}).catch(e => { console.error(e); process.exit(1); });
