// The location SDK's Parse backend here: the real parse-server (npm) on PostgreSQL, listening on loopback only.
// On start it seeds the rows of seed.json ({Class: [rows with objectId]}, a relation given as {"__relation": Class,
// "ids": [...]}) through the REST API with the master key: created when missing, their fields set again when present.
// start.sh installs and starts it; the app reaches it through the backend stand-in, which passes /parse/ on.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null'; // the console only (parse.log), no ./logs
const { ParseServer } = require('parse-server');
const seed = require('./seed.json');

const port = Number(process.env.PARSE_PORT || 18766);
const base = `http://127.0.0.1:${port}/parse`;
const appId = 'xunjimap'; // XJLocationSDK.PARSE_APP_ID
const clientKey = 'xunjimap-android'; // XJLocationSDK.PARSE_CLIENT_KEY
const masterKey = 'stand-in-master-key';

async function rest(method, path, body) {
  const res = await fetch(base + path, {
    method,
    headers: { 'X-Parse-Application-Id': appId, 'X-Parse-Master-Key': masterKey, 'Content-Type': 'application/json' },
    body: body && JSON.stringify(body),
  });
  const json = await res.json();
  if (!res.ok && res.status !== 404) throw new Error(`${method} ${path}: ${JSON.stringify(json)}`);
  return res.ok ? json : null;
}

async function seedRows() {
  for (const [cls, rows] of Object.entries(seed)) {
    for (const row of rows) {
      const fields = {};
      for (const [k, v] of Object.entries(row)) {
        fields[k] = v && v.__relation
          ? { __op: 'AddRelation', objects: v.ids.map(id => ({ __type: 'Pointer', className: v.__relation, objectId: id })) }
          : v;
      }
      const { objectId, ...rest_ } = fields;
      if (await rest('GET', `/classes/${cls}/${objectId}`)) await rest('PUT', `/classes/${cls}/${objectId}`, rest_);
      else await rest('POST', `/classes/${cls}`, fields);
    }
  }
}

ParseServer.startApp({
  appId,
  clientKey,
  masterKey,
  databaseURI: process.env.DATABASE_URI,
  serverURL: base,
  publicServerURL: base,
  mountPath: '/parse',
  host: '127.0.0.1',
  port,
  allowCustomObjectId: true, // the seed rows keep their ids (the App's is the app key); clients still get new ids
  logLevel: 'warn',
}).then(async server => {
  require('fs').writeFileSync(__dirname + '/parse.pid', String(process.pid));
  await seedRows();
  console.log('seeded', Object.keys(seed).join(', '));
}).catch(e => {
  console.error(e);
  process.exit(1);
});
