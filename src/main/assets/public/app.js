document.title = "Joker " + (window.Capacitor ? "app" : "web");
