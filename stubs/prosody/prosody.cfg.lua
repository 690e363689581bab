-- Stand-in for the chat server: Debian's prosody on the loopback address, for the domain "localhost" (the
-- seed's "xmpp" settings) with its group chat (MUC) component. stubs/prosody/start registers the seed's
-- XMPP accounts and starts it (README, Start).
interfaces = { "127.0.0.1" }
data_path = "/tmp/zalritra-prosody"
pidfile = "/tmp/zalritra-prosody/prosody.pid"
log = { info = "/tmp/zalritra-prosody/prosody.log" }
certificates = "/tmp/zalritra-prosody"
modules_disabled = { "s2s" }
modules_enabled = { "disco", "roster", "saslauth", "ping", "posix" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false -- a room a driver's join creates is open at once
