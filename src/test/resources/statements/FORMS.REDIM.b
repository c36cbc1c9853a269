PROGRAM FORMS.REDIM
* DIM again with fewer elements keeps the elements up to the new size
    DIM A(10)
    A(4) = "four"
    A(5) = "five"
    DIM A(5)
    CRT "REDIM ":A(4):"|":A(5)
END
