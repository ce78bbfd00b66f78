Parse.Cloud.define('hello', req => 'Hello, ' + (req.params.name || 'world') + '!');
