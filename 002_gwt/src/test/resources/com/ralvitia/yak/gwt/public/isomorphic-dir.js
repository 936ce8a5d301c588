var isomorphicDir = "sc/";
