#!/bin/bash
# Stand-in desktop for a machine with no screen, system tray or sound card (CI's). It starts
# Debian's Xvfb as the display, trayer as the system tray, and PulseAudio with a null sink as the
# sound device (ALSA's default device reaches it through libasound2-plugins, and
# `parec -d clock.monitor` records what was played), runs the command it is given, then stops
# what it started. No code of the clock's own stands in for these hosts.
# Usage: stubs/desktop.sh COMMAND [ARG...]
set -u
n=99
while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
export DISPLAY=:$n
export XDG_RUNTIME_DIR=$(mktemp -d)
pids=()
stop() {
	pulseaudio --kill 2>/dev/null
	kill "${pids[@]}" 2>/dev/null
	rm -rf "$XDG_RUNTIME_DIR"
}
trap stop EXIT

# -noreset: the server would reset each time its last client leaves (xdpyinfo below), refusing trayer meanwhile
Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp -noreset >/dev/null 2>&1 &
pids+=($!)
for _ in $(seq 100); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.1; done

trayer --edge top --align right --widthtype pixel --width 96 --heighttype pixel --height 24 >/dev/null 2>&1 &
pids+=($!)

pulseaudio --daemonize=yes --exit-idle-time=-1 -n --load="module-native-protocol-unix" \
	--load="module-null-sink sink_name=clock" >/dev/null 2>&1
for _ in $(seq 100); do pactl info >/dev/null 2>&1 && break; sleep 0.1; done
# the tray takes the system tray selection a moment after it starts
for _ in $(seq 100); do xwininfo -root -tree | grep -q '"panel"' && break; sleep 0.1; done

"$@"
exit $?
