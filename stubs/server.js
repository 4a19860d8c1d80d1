// Stand-in for the messaging server that the chat client talks to; it is not the real server.
// Socket.IO on loopback, port from PORT or the first argument (default 3000).
// Users and the lobby history are kept in memory only.
const http = require("http");
const { Server } = require("socket.io");

const port = Number(process.env.PORT || process.argv[2] || 3000);
const server = http.createServer();
const io = new Server(server);
const passwords = new Map();
const online = new Map();
const history = [];

function sendUsers() {
	for (const s of online.values()) s.emit("users", [...online.keys()]);
}

function split(data) {
	const [username, ...rest] = String(data).split(",");
	return [username, rest.join(",")];
}

io.on("connection", (socket) => {
	socket.on("hello", (text) => socket.emit("hello", { hello: text }));

	socket.on("register", (data) => {
		const [username, password] = split(data);
		if (!username || !password) return socket.emit("registerError", "Username and password are required.");
		if (passwords.has(username)) return socket.emit("registerError", "Username '" + username + "' is taken.");
		passwords.set(username, password);
		socket.emit("registered", username);
	});

	socket.on("login", (data) => {
		const [username, password] = split(data);
		if (passwords.get(username) !== password) return socket.emit("logInError", "Wrong username or password.");
		socket.username = username;
		online.set(username, socket);
		socket.emit("loggedIn", username);
		sendUsers();
		socket.emit("messages", history);
	});

	socket.on("message", (text) => {
		if (!socket.username) return;
		history.push({ message: text });
		for (const s of online.values()) if (s !== socket) s.emit("message", text);
	});

	socket.on("privateMessage", (text, to) => {
		const target = online.get(to);
		if (socket.username && target) target.emit("privateMessage", socket.username, text);
	});

	socket.on("disconnect", () => {
		if (socket.username && online.get(socket.username) === socket) {
			online.delete(socket.username);
			sendUsers();
		}
	});
});

server.listen(port, "127.0.0.1", () => console.log("Stand-in messaging server listening on 127.0.0.1:" + port));
